/*
 * Records chosen GL calls by method name, then passes every call on to StandInGL. A draw copies
 * the first eight floats of the last vertex pointer as a quad, along with the destination blend
 * factor then in force. find and rectangle let tests look quads up, and clear empties the lists
 * between checks.
 */
package com.prilanor.engine;

import com.prilanor.device.StandInGL;

import java.lang.reflect.Method;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * The stand-in GL context, keeping the quads drawn, the textures bound and deleted and the blending
 */
class Recorder extends StandInGL
{
	ArrayList<float[]> quads = new ArrayList<float[]>();
	ArrayList<Integer> bound = new ArrayList<Integer>();
	ArrayList<Integer> deleted = new ArrayList<Integer>();
	ArrayList<Integer> blendBeforeQuad = new ArrayList<Integer>();
	int destinationBlend;
	FloatBuffer vertices;

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
	{
		switch (method.getName())
		{
		case "glVertexPointer":
			vertices = (FloatBuffer) args[3];
			break;
		case "glDrawArrays":
			float[] quad = new float[8];
			// duplicate leaves the shared buffer's position alone, so each draw reads from the
			// same start; fewer than eight floats remaining would throw.
			vertices.duplicate().get(quad);
			quads.add(quad);
			blendBeforeQuad.add(destinationBlend);
			break;
		case "glBindTexture":
			bound.add((Integer) args[1]);
			break;
		case "glDeleteTextures":
			deleted.add(((int[]) args[1])[(Integer) args[2]]);
			break;
		case "glBlendFunc":
			destinationBlend = (Integer) args[1];
			break;
		}
		return super.invoke(proxy, method, args);
	}

	int find(float... quad)
	{
		for (int i = 0; i < quads.size(); i++)
		{
			boolean same = true;
			for (int j = 0; j < 8; j++)
				same &= Math.abs(quads.get(i)[j] - quad[j]) < 0.01f;
			if (same)
				return i;
		}
		return -1;
	}

	static float[] rectangle(float left, float top, float right, float bottom)
	{
		// Corners run top-left, bottom-left, top-right, bottom-right as x,y pairs, so
		// rectangle(0,0,10,5) gives 0,0,0,5,10,0,10,5.
		return new float[] { left, top, left, bottom, right, top, right, bottom };
	}

	void clear()
	{
		quads.clear();
		bound.clear();
		deleted.clear();
		blendBeforeQuad.clear();
	}

}
