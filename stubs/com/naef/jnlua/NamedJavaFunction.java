// Stand-in for the Lua bridge (JNLua), handing the Lua work on to LuaJ.
package com.naef.jnlua;

/** A JavaFunction with the name it takes in a library table. */
public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
