// Stand-in for LuaJava's LuaObject: one Lua value (LuaJ).
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;

public class LuaObject {
	private final LuaValue value;

	LuaObject(LuaValue value) {
		this.value = value == null ? LuaValue.NIL : value;
	}

	/** The value as a string (Lua's tostring); null for nil. */
	public String getString() {
		return LuaState.toJavaString(value);
	}

	LuaValue value() {
		return value;
	}
}
