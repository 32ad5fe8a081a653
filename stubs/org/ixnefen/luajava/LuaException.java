// Stand-in for LuaJava's LuaException (repackaged as org.ixnefen.luajava).
package org.ixnefen.luajava;

public class LuaException extends Exception {
	private static final long serialVersionUID = 1L;

	public LuaException(String message) {
		super(message);
	}
}
