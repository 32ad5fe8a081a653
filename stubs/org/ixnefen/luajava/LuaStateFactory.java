// Stand-in for LuaJava's LuaStateFactory (repackaged as org.ixnefen.luajava): makes a LuaState
// backed by LuaJ's standard globals.
package org.ixnefen.luajava;

public final class LuaStateFactory {
	private LuaStateFactory() {
	}

	public static LuaState newLuaState() {
		return new LuaState();
	}
}
