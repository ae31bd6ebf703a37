// Stand-in for the Lua bridge (JNLua), handing the Lua work on to LuaJ.
package com.naef.jnlua;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

/** A stack of LuaJ values over one LuaJ Globals; indexes count from 1, negative ones from the top. */
public class LuaState {
    public final Globals globals = JsePlatform.standardGlobals();
    /** Values kept by reference, as Lua's registry keeps them. */
    public final LuaTable registry = new LuaTable();
    private ArrayList<LuaValue> stack = new ArrayList<>();

    /** The value at the index, nil where there is none. */
    public LuaValue get(int index) {
        int i = index > 0 ? index - 1 : stack.size() + index;
        return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
    }

    public void push(LuaValue value) {
        stack.add(value);
    }

    public LuaValue pop() {
        // Returns the single value it pops, unlike JNLua's pop(count), which drops count values
        // and returns nothing. Popping an empty stack throws here.
        return stack.remove(stack.size() - 1);
    }

    /** A Lua function that calls f with its arguments on a stack of their own. */
    public LuaValue function(final JavaFunction f) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                ArrayList<LuaValue> caller = stack;
                stack = new ArrayList<>();
                for (int i = 1; i <= args.narg(); i++) {
                    stack.add(args.arg(i));
                }
                try {
                    int n = f.invoke(LuaState.this);
                    return LuaValue.varargsOf(stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[n]));
                } finally {
                    stack = caller;
                }
            }
        };
    }

    public String toString(int index) {
        LuaValue value = get(index);
        return value.isstring() ? value.tojstring() : null;
    }

    public void pushString(String s) {
        push(LuaValue.valueOf(s));
    }

    public void pushBoolean(boolean b) {
        push(LuaValue.valueOf(b));
    }

    /** Pops a value and sets it as field key of the table at the index. */
    public void setField(int index, String key) {
        LuaValue table = get(index);
        table.set(key, pop());
    }

    /** Leaves on the stack the library table of the functions, recorded as the loaded module name. */
    public void register(String name, NamedJavaFunction[] functions) {
        LuaTable library = new LuaTable();
        for (NamedJavaFunction f : functions) {
            library.set(f.getName(), function(f));
        }
        globals.get("package").get("loaded").set(name, library);
        push(library);
    }
}
