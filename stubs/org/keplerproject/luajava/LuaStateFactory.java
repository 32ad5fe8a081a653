// Stand-in for LuaJava's LuaStateFactory: makes a LuaState backed by LuaJ's standard globals.
package org.keplerproject.luajava;

public final class LuaStateFactory {
	private LuaStateFactory() {
	}

	public static LuaState newLuaState() {
		return new LuaState();
	}
}
