package stub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stand-in for the device's OpenGL ES 1 (no GL can be had under Robolectric): a GL10/GL11/GL11Ext
 * that hands out texture names from glGenTextures and does nothing else. Runs and tests call the
 * renderer with it as the GL thread would.
 */
public class StubGL implements InvocationHandler {
	private int m_nLastTexture = 0;

	/** A GL whose calls go to handler; new StubGL() as handler gives the plain stand-in. */
	public static GL10 create(InvocationHandler handler) {
		return (GL10)Proxy.newProxyInstance(StubGL.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, handler);
	}

	public static GL10 create() {
		return create(new StubGL());
	}

	public synchronized Object invoke(Object proxy, Method method, Object[] args) {
		if(method.getName().equals("glGenTextures")) {
			int[] textures = (int[])args[1];
			for(int i = 0; i < (Integer)args[0]; i++) {
				textures[(Integer)args[2] + i] = ++m_nLastTexture;
			}
		}
		Class<?> type = method.getReturnType();
		if(type == boolean.class) return false;
		if(type == int.class) return 0;
		return null;
	}
}
