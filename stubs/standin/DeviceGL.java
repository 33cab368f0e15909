// Stand-in for the device's OpenGL ES: a GL10 and GL11 that accepts every call and draws nothing,
// for a host that calls Cubloid's renderer callbacks itself. Calls answer 0, false or null.
package standin;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class DeviceGL {
    private DeviceGL() {
    }

    public static GL11 create() {
        // Calls such as glGetIntegerv leave the caller's arrays unwritten, where a device's GL
        // fills them.
        return (GL11) Proxy.newProxyInstance(DeviceGL.class.getClassLoader(), new Class<?>[] {GL10.class, GL11.class},
                (proxy, method, args) -> {
                    final Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return false;
                    }
                    if (type == int.class) {
                        return 0;
                    }
                    if (type == float.class) {
                        return 0f;
                    }
                    return null;
                });
    }
}
