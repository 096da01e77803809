/*
 * Gives libGDX a GL20 and a GL10 that accept every call without a real GL context, answering by
 * method name and return type.
 */
package com.galravo;

import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/** The renderer stand-in (tests and the start command), a GL20: compile/link status = 1, fresh ids for gen/create calls, 0/false/"" otherwise. */
public final class GlStub {
    private GlStub() {}

    public static GL20 create() {
        // Each create() call gets its own counter, which starts at 1 because GL reserves the name
        // 0 for no object.
        AtomicInteger ids = new AtomicInteger(1);
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
            (proxy, m, args) -> {
                String n = m.getName();
                switch (n) {
                    // Object methods reach the handler as well; without these cases hashCode would
                    // be 0 and equals always false, which would break use as a map key.
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    case "toString": return "GlStub";
                    default: break;
                }
                // Only compile and link status read 1, so libGDX shader setup sees success; the
                // value is written at index 0 without moving the buffer's position.
                if ((n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                    int pname = (Integer) args[1];
                    ((IntBuffer) args[2]).put(0,
                        (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) ? 1 : 0);
                    return null;
                }
                Class<?> r = m.getReturnType();
                if (n.startsWith("glGen") || n.equals("glCreateShader") || n.equals("glCreateProgram")) {
                    if (r == int.class) return ids.getAndIncrement();
                    // This is the batch form, such as glGenTextures(n, buffer): n consecutive ids
                    // are written from the buffer's position, which is not advanced. With n = 3,
                    // position 0 and the counter at 5, the buffer holds 5, 6, 7 and the counter
                    // moves to 8.
                    if (args != null && args.length == 2 && args[1] instanceof IntBuffer) {
                        IntBuffer b = (IntBuffer) args[1];
                        for (int i = 0; i < (Integer) args[0]; i++) b.put(b.position() + i, ids.getAndIncrement());
                    }
                    return null;
                }
                if (n.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
                if (r == int.class) return 0;
                if (r == boolean.class) return false;
                if (r == float.class) return 0f;
                if (r == long.class) return 0L;
                if (r == String.class) return "";
                return null;
            });
    }

    /** Stand-in for the javax.microedition GL10 that AndroidGraphics.onSurfaceChanged/onDrawFrame take. */
    public static javax.microedition.khronos.opengles.GL10 gl10() {
        // Only satisfies the AndroidGraphics signatures, with no id counter or status handling;
        // toString falls through to the String case and returns an empty string.
        return (javax.microedition.khronos.opengles.GL10) Proxy.newProxyInstance(
            javax.microedition.khronos.opengles.GL10.class.getClassLoader(),
            new Class<?>[] {javax.microedition.khronos.opengles.GL10.class},
            (proxy, m, args) -> {
                Class<?> r = m.getReturnType();
                if (m.getName().equals("hashCode")) return System.identityHashCode(proxy);
                if (m.getName().equals("equals")) return proxy == args[0];
                if (r == int.class) return 0;
                if (r == boolean.class) return false;
                if (r == String.class) return "";
                return null;
            });
    }
}
