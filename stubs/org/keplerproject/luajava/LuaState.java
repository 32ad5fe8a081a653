// Stand-in for LuaJava's LuaState (JNI to Lua 5.1 in the original): a small Lua-5.1-style value
// stack emulated over LuaJ (org.luaj:luaj-jse), holding the members
// org/keplerproject/luajava/Lua.java calls. Indices: 1.. from the bottom, -1.. from the top,
// LUA_GLOBALSINDEX for the globals table.
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

public class LuaState {
	public static final int LUA_GLOBALSINDEX = -10002;

	private static final int LUA_MULTRET = -1;
	private static final int LUA_ERRRUN = 2;
	private static final int LUA_ERRSYNTAX = 3;

	private final Globals globals;
	/** The current frame; a JavaFunction called from Lua gets a frame of its own. */
	private List<LuaValue> stack = new ArrayList<LuaValue>();

	LuaState() {
		globals = JsePlatform.standardGlobals();
	}

	/** The standard libraries are already open (JsePlatform.standardGlobals). */
	public void openLibs() {
	}

	/** Runs a chunk: 0 on success, else non-zero with the error message pushed. */
	public int LdoString(String chunk) {
		if (chunk == null) {
			push(LuaValue.valueOf("attempt to run a null chunk"));
			return LUA_ERRSYNTAX;
		}
		LuaValue fn;
		try {
			// Error messages name the chunk "script", where luaL_dostring in Lua 5.1 names it by
			// the chunk's own text.
			fn = globals.load(chunk, "script");
		} catch (LuaError e) {
			push(errorValue(e));
			return LUA_ERRSYNTAX;
		}
		// On success nothing is pushed: call() drops what the chunk returns, whereas luaL_dostring
		// leaves those results on the stack.
		try {
			fn.call();
			return 0;
		} catch (RuntimeException | StackOverflowError e) {
			push(errorValue(e));
			return LUA_ERRRUN;
		}
	}

	/** Removes the top n values. */
	public void pop(int n) {
		truncate(stack.size() - n);
	}

	/** Pushes a Java object: numbers, strings and booleans as Lua values, others with their methods. */
	public void pushObjectValue(Object obj) throws LuaException {
		if (obj instanceof JavaFunction) {
			push(asLuaFunction((JavaFunction) obj));
		} else if (obj instanceof LuaObject) {
			push(((LuaObject) obj).value());
		} else {
			push(CoerceJavaToLua.coerce(obj));
		}
	}

	/** Pops a value and sets it as the global name. */
	public void setGlobal(String name) {
		globals.set(name, pop());
	}

	/** Pushes the global name. */
	public void getGlobal(String name) {
		push(globals.get(name));
	}

	/** Pushes t[name], t being the value at index. */
	public void getField(int index, String name) {
		push(valueAt(index).get(name));
	}

	/** Does t[name] = v, t being the value at index and v the value on top, which is popped. */
	public void setField(int index, String name) {
		LuaValue table = valueAt(index);
		table.set(name, pop());
	}

	/**
	 * Calls the function below the nArgs arguments on top; pops both and pushes nResults results
	 * (all of them for -1). On error, pushes the error message and returns non-zero.
	 */
	public int pcall(int nArgs, int nResults, int errFunc) {
		// errFunc is never read, so no message handler runs on an error, as one would for
		// lua_pcall with a non-zero errfunc.
		int fnPos = stack.size() - nArgs - 1;
		if (nArgs < 0 || fnPos < 0) {
			push(LuaValue.valueOf("pcall: not enough values on the stack"));
			return LUA_ERRRUN;
		}
		LuaValue fn = stack.get(fnPos);
		LuaValue[] args = stack.subList(fnPos + 1, stack.size()).toArray(new LuaValue[nArgs]);
		truncate(fnPos);
		Varargs results;
		try {
			results = fn.invoke(LuaValue.varargsOf(args));
		} catch (RuntimeException | StackOverflowError e) {
			push(errorValue(e));
			return LUA_ERRRUN;
		}
		int count = nResults == LUA_MULTRET ? results.narg() : nResults;
		for (int i = 1; i <= count; i++) {
			push(results.arg(i));
		}
		return 0;
	}

	/** The value at index as a string (Lua's tostring); null for nil or an empty index. */
	public String toString(int index) {
		return toJavaString(valueAt(index));
	}

	// --- for JavaFunction and LuaObject (same package) ---

	LuaObject getLuaObject(int index) {
		return new LuaObject(valueAt(index));
	}

	void register(String name, JavaFunction function) {
		globals.set(name, asLuaFunction(function));
	}

	static String toJavaString(LuaValue v) {
		if (v == null || v.isnil()) {
			return null;
		}
		// Unlike lua_tostring, which gives null for anything but a string or number and never
		// calls __tostring, this converts every non-nil value and uses a __tostring metamethod
		// when there is one.
		LuaValue handler = v.metatag(LuaValue.TOSTRING);
		if (!handler.isnil()) {
			return handler.call(v).tojstring();
		}
		return v.tojstring();
	}

	// --- the stack ---

	private LuaValue asLuaFunction(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				return callJava(function, this, args);
			}
		};
	}

	/** As luajava does: the frame holds the function (index 1) and its arguments (2..). */
	private Varargs callJava(JavaFunction function, LuaValue self, Varargs args) {
		List<LuaValue> saved = stack;
		List<LuaValue> frame = new ArrayList<LuaValue>();
		frame.add(self);
		for (int i = 1; i <= args.narg(); i++) {
			frame.add(args.arg(i));
		}
		int count;
		stack = frame;
		try {
			count = function.execute();
		} catch (LuaException e) {
			throw new LuaError(e.getMessage());
		} finally {
			stack = saved;
		}
		// execute() returns how many values on top of its frame are the results
		count = Math.max(0, Math.min(count, frame.size()));
		List<LuaValue> results = frame.subList(frame.size() - count, frame.size());
		return LuaValue.varargsOf(results.toArray(new LuaValue[count]));
	}

	private LuaValue valueAt(int index) {
		if (index == LUA_GLOBALSINDEX) {
			return globals;
		}
		int pos = index > 0 ? index - 1 : stack.size() + index;
		if (index == 0 || pos < 0 || pos >= stack.size()) {
			return LuaValue.NIL;
		}
		return stack.get(pos);
	}

	private void push(LuaValue v) {
		stack.add(v == null ? LuaValue.NIL : v);
	}

	private LuaValue pop() {
		if (stack.isEmpty()) {
			throw new IllegalStateException("Lua stack is empty");
		}
		return stack.remove(stack.size() - 1);
	}

	private void truncate(int size) {
		while (stack.size() > size) {
			stack.remove(stack.size() - 1);
		}
	}

	private static LuaValue errorValue(Throwable e) {
		if (e instanceof StackOverflowError) {
			return LuaValue.valueOf("stack overflow");
		}
		if (!(e instanceof LuaError)) {
			return LuaValue.valueOf(e.toString());
		}
		LuaValue m = ((LuaError) e).getMessageObject();
		if (m == null || m.isnil()) {
			return LuaValue.valueOf(String.valueOf(e.getMessage()));
		}
		return m;
	}
}
