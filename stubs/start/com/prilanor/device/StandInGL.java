// Stand-in for the device's OpenGL ES 1.x context (GL10 and GL11): no renderer is rebuilt.
// glGetString answers an extension list and a renderer name, glGen* hand out fresh names, and
// every other call does nothing.
package com.prilanor.device;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class StandInGL implements InvocationHandler
{
	int nextName = 1;

	public static GL10 create(StandInGL handler)
	{
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class }, handler);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
	{
		String name = method.getName();
		if (name.equals("glGetString"))
			return (Integer) args[0] == GL10.GL_EXTENSIONS ? "GL_OES_blend_subtract GL_OES_point_sprite" : "stand-in renderer";
		if (name.startsWith("glGen") && args.length == 3)
		{
			int[] names = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++)
				names[(Integer) args[2] + i] = nextName++;
		}
		if (name.equals("hashCode"))
			return System.identityHashCode(proxy);
		if (name.equals("equals"))
			return proxy == args[0];
		if (name.equals("toString"))
			return "StandInGL";
		Class<?> type = method.getReturnType();
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		if (type == float.class)
			return 0.0f;
		return null;
	}
}
