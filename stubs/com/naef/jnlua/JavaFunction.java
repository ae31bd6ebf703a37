// Stand-in for the Lua bridge (JNLua), handing the Lua work on to LuaJ.
package com.naef.jnlua;

/** A Java function that Lua calls: its arguments are on the stack, and it returns how many values it leaves there. */
public interface JavaFunction {
    int invoke(LuaState L);
}
