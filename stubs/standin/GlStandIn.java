// Stand-in for the device's OpenGL ES 1 (GL10), for runs under Robolectric where no GL context
// exists: every call does nothing and answers zero, except glGenTextures, which hands out new ids.
package standin;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class GlStandIn {
	private static int lastTexture;

	public static GL10 create() {
		return (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures")) {
						int[] ids = (int[])args[1];
						for (int i = 0; i < (Integer)args[0]; i++)
							ids[(Integer)args[2] + i] = ++lastTexture;
					}
					Class<?> type = method.getReturnType();
					if (type == boolean.class)
						return false;
					if (type == int.class)
						return 0;
					if (type == float.class)
						return 0f;
					return null;
				});
	}
}
