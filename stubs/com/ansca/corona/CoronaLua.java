// Stand-in for the Corona engine: listeners, references and events on a Lua state.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

public final class CoronaLua {
    /** True for a function, or for a table with a function field named eventName. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        LuaValue value = L.get(index);
        return value.isfunction() || value.istable() && value.get(eventName).isfunction();
    }

    /** Keeps the value at the index and returns its reference, from 1 up. */
    public static int newRef(LuaState L, int index) {
        int ref = L.registry.length() + 1;
        L.registry.set(ref, L.get(index));
        return ref;
    }

    public static void deleteRef(LuaState L, int ref) {
        L.registry.set(ref, LuaValue.NIL);
    }

    /** Pushes the table {name=name}. */
    public static void newEvent(LuaState L, String name) {
        LuaTable event = new LuaTable();
        event.set("name", name);
        L.push(event);
    }

    /** Pops the event table and calls the referenced listener with it, as Lua calls a value. */
    public static void dispatchEvent(LuaState L, int ref, int nresults) {
        LuaValue event = L.pop();
        LuaValue listener = L.registry.get(ref);
        if (listener.istable()) {
            listener.get(event.get("name")).call(listener, event);
        } else {
            listener.call(event);
        }
    }
}
