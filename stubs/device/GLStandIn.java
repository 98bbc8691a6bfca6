/*
 * Hands the renderer a proxy GL whose calls are only logged, running surface creation and sizing
 * in the constructor and one draw per frame(); drawsOf and indicesDrawn then filter that log by
 * the texture bound at each call.
 */
package device;

import android.opengl.GLSurfaceView;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stand-in for the device's OpenGL ES 1.x (GL10, GL11, GL11Ext); it renders nothing. glGenTextures
 * hands out new names, glGetString answers a short string, other calls return defaults, and every
 * call is recorded with its arguments and the texture bound at that moment, so that a run can read
 * what a frame drew. Under Robolectric a GLSurfaceView never gets a surface and its GL thread never
 * calls the renderer, so this also plays that thread's part on the renderer set on the view.
 */
public class GLStandIn implements InvocationHandler {
    /** One recorded call. */
    public static class Call {
        public final String name;
        public final Object[] args;
        public final int texture;

        Call(String name, Object[] args, int texture) {
            this.name = name;
            this.args = args;
            this.texture = texture;
        }

        public float arg(int i) {
            return ((Number) args[i]).floatValue();
        }
    }

    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class, GL11.class, GL11Ext.class}, this);
    public final List<Call> calls = new ArrayList<>();
    public final GLSurfaceView.Renderer renderer;
    private int _names, _bound;

    /** A new surface of the view's size for the renderer that the view was given. */
    public GLStandIn(GLSurfaceView view) {
        renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
    }

    /** Draws one frame; afterwards calls holds that frame's calls alone. */
    public void frame() {
        calls.clear();
        renderer.onDrawFrame(gl);
    }

    /** The glDrawTexfOES calls of the last frame whose texture is one of names, in order. */
    public List<Call> drawsOf(int... names) {
        List<Call> draws = new ArrayList<>();
        for (Call call : calls) {
            if (call.name.equals("glDrawTexfOES") && indexOf(call.texture, names) >= 0) draws.add(call);
        }
        return draws;
    }

    /** For each of drawsOf(names), the index of its texture in names. */
    public int[] indicesDrawn(int... names) {
        return drawsOf(names).stream().mapToInt(call -> indexOf(call.texture, names)).toArray();
    }

    private static int indexOf(int name, int[] names) {
        for (int i = 0; i < names.length; i++) if (names[i] == name) return i;
        return -1;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        args = args == null ? new Object[0] : args;
        calls.add(new Call(method.getName(), args, _bound));
        switch (method.getName()) {
            case "glGenTextures":
                for (int i = 0; i < (Integer) args[0]; i++) {
                    ((int[]) args[1])[(Integer) args[2] + i] = ++_names;
                }
                break;
            case "glBindTexture":
                _bound = (Integer) args[1];
                break;
            case "glGetString":
                // Every name gets this one string, whereas a real driver answers vendor, renderer,
                // version and extensions separately.
                return "OpenGL ES-CM 1.1 stand-in GL_OES_draw_texture";
        }
        Class<?> type = method.getReturnType();
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }
}
