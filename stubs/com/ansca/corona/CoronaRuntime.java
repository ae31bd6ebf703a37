// Stand-in for the Corona engine: the runtime that owns a Lua state, loads plug-ins and runs the app's Lua.
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.Map;
import java.util.WeakHashMap;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class CoronaRuntime {
    static final Map<LuaState, CoronaRuntime> runtimes = new WeakHashMap<>();
    private final LuaState L = new LuaState();

    /** Starts a runtime whose require "plugin.X" creates plugin.X.LuaLoader and calls it with the name. */
    public CoronaRuntime() {
        runtimes.put(L, this);
        L.globals.get("package").get("searchers").checktable().insert(1, new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue name) {
                try {
                    return L.function((JavaFunction) Class.forName(name + ".LuaLoader").getConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    return valueOf("\n\tno class '" + name + ".LuaLoader'");
                }
            }
        });
        // Listeners get onLoaded and onStarted at once and never get onSuspended or onResumed,
        // which Corona sends when the app leaves and returns to the foreground.
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            listener.onLoaded(this);
            listener.onStarted(this);
        }
    }

    public LuaState getLuaState() {
        return L;
    }

    public void run(String file) {
        L.globals.loadfile(file).call();
    }

    public void exit() {
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            listener.onExiting(this);
        }
    }
}
