/*
 * Static helpers that fade a colour by an alpha and parse numbers out of XML DOM attributes.
 */
package com.prilanor.engine;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class MiscHelper
{
	/**
	 * Writes source faded by alpha into target (premultiplied, so every channel is scaled)
	 */
	public static void getNewColorFromAlpha(Color source, Color target, float alpha)
	{
		// Channels are truncated toward zero: (200,100,50,255) at alpha 0.5 gives (100,50,25,127).
		// Source and target may be the same object, since each channel is read before it is
		// written.
		target.R = (int) (source.R * alpha);
		target.G = (int) (source.G * alpha);
		target.B = (int) (source.B * alpha);
		target.A = (int) (source.A * alpha);
	}

	// a missing or bad value throws
	public static int parseIntegerOfElementAttribute(Element element, String name)
	{
		return Integer.parseInt(element.getAttribute(name));
	}

	public static float parseFloatOfElementAttribute(Element element, String name)
	{
		return Float.parseFloat(element.getAttribute(name));
	}

	public static int parseIntegerOfNamedNodeMapItem(NamedNodeMap map, String name)
	{
		// A missing name makes getNamedItem return null, so this fails with a NullPointerException
		// instead of a number-format error.
		return Integer.parseInt(map.getNamedItem(name).getNodeValue());
	}

	public static float parseFloatOfNamedNodeMapItem(NamedNodeMap map, String name)
	{
		return Float.parseFloat(map.getNamedItem(name).getNodeValue());
	}
}
