// Stand-in for LuaJava's LuaException.
package org.keplerproject.luajava;

public class LuaException extends Exception {
	private static final long serialVersionUID = 1L;

	public LuaException(String message) {
		super(message);
	}
}
