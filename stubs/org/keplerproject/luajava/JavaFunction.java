// Stand-in for LuaJava's JavaFunction: a Java function that Lua can call. While execute() runs,
// getParam(1) is the function itself and getParam(2).. are the arguments; execute() returns how
// many values on top of that frame are its results. Subclassed anonymously by the app, so it has no
// non-private field and no other member.
package org.keplerproject.luajava;

public abstract class JavaFunction {
	private final LuaState luaState;

	public JavaFunction(LuaState L) {
		this.luaState = L;
	}

	public abstract int execute() throws LuaException;

	public LuaObject getParam(int idx) {
		return luaState.getLuaObject(idx);
	}

	/** Binds this function to the Lua global name. */
	public void register(String name) throws LuaException {
		if (luaState == null || name == null) {
			throw new LuaException("cannot register " + name + ": no LuaState or no name");
		}
		luaState.register(name, this);
	}
}
