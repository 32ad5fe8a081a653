/*
 * Runs Lua snippets on one shared static interpreter, and init must run first to create it and
 * load the common script. evalLua binds db, activity and curView as globals, runs the snippet,
 * calls its global main and returns main's result as a string.
 */
package org.keplerproject.luajava;

import android.content.Context;
import android.view.View;

import com.pribebex.library.RawIds;

public class Lua {
	private static LuaState L = null;
	private static String common;

	private Lua() {
	}

	/**
	 * Synchronized because every call shares the same static state and overwrites the same
	 * globals.
	 */
	public static synchronized String evalLua(Object entity,View view,String lua) throws LuaException {
		L.pushObjectValue(entity);
		L.setGlobal("db");
		
		L.pushObjectValue(view.getContext());
		L.setGlobal("activity");
		
		L.pushObjectValue(view);
		L.setGlobal("curView");
		
		
		int status = L.LdoString(lua);
		if (status != 0) {
			String err = L.toString(-1);
			L.pop(1);
			throw new LuaException("LUA ERROR: "+err);
		}
		
		L.getField(LuaState.LUA_GLOBALSINDEX, "main");
		
		// main is called with no arguments and one result is kept; on failure an error message is
		// left on top of the stack instead.
		int ok = L.pcall(0,1,0);
		if(ok!=0){
			String err = L.toString(-1);
			L.pop(1);
			throw new LuaException("LUA ERROR: "+err);
		}
		L.setField(LuaState.LUA_GLOBALSINDEX, "ret");
		
		L.getGlobal("ret");
		String ret = L.toString(-1);
		L.pop(1);
		return ret;
	}

	public static void init(Context cx) {
		common = Utils.readRawResource(cx,RawIds.lua);
		if (L == null) {
			L = LuaStateFactory.newLuaState();
			L.openLibs();
			L.LdoString(common);
		}
		try {
			new JavaFunction(L) {
				public int execute() throws LuaException {
					String str = getParam(2).getString();
					return 2;
				}
			}.register("print");
		} catch (LuaException e) {
			e.printStackTrace();
		}
	}
}
