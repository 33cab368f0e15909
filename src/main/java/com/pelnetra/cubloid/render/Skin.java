/*
 * Loads color sets from an XML resource into a static array and applies one of them to the shared
 * PlayerColor constants and to a background object. load must succeed before byIndex is used. Each
 * skin holds five colors: title, two player colors, a shared color and a background, each as red,
 * green and blue in 0 to 1.
 */
package com.pelnetra.cubloid.render;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;

import com.pelnetra.cubloid.Cubloid;
import com.pelnetra.cubloid.R;
import com.pelnetra.cubloid.tile.Tile;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A skin is a definition of colors to use in the render phase, loaded from
 * the skins XML resource.
 * 
 */
public class Skin {

	public final float titleRed, titleGreen, titleBlue;
	public final float color1Red, color1Green, color1Blue;
	public final float color2Red, color2Green, color2Blue;
	public final float bothRed, bothGreen, bothBlue;
	public final float backgroundRed, backgroundGreen, backgroundBlue;
	
	/**
	 * Filled only by a load that reaches the end of the document, and stays null until then.
	 */
	private static Skin[] skins;
	
	public Skin(float titleRed, float titleGreen, float titleBlue, float color1Red, float color1Green, float color1Blue,
			float color2Red, float color2Green, float color2Blue, float bothRed, float bothGreen, float bothBlue,
			float backgroundRed, float backgroundGreen, float backgroundBlue) 
	{
		this.titleRed = titleRed;
		this.titleGreen = titleGreen;
		this.titleBlue = titleBlue;
		
		this.color1Red = color1Red;
		this.color1Green = color1Green;
		this.color1Blue = color1Blue;
		
		this.color2Red = color2Red;
		this.color2Green = color2Green;
		this.color2Blue = color2Blue;
		
		this.bothRed = bothRed;
		this.bothGreen = bothGreen;
		this.bothBlue = bothBlue;
		
		this.backgroundRed = backgroundRed;
		this.backgroundGreen = backgroundGreen;
		this.backgroundBlue = backgroundBlue;
	}
	
	/**
	 * Throws if load never succeeded or if index is outside the number of skin elements read.
	 */
	public static Skin byIndex(int index) {
		return skins[index];
	}
	
	public static void load(Context context) {
		Resources res = context.getResources();
		XmlResourceParser xml = res.getXml(R.xml.skins);
		
		try {
			int event = -1;
			List<Skin> list = new ArrayList<Skin>();
			do {
				event = xml.next();
								
				if (event == XmlPullParser.START_TAG) {
					// Only skin start tags are read. Every other event, including other tags, is
					// skipped until END_DOCUMENT.
					if (xml.getName().equals("skin")) {				
						// Attributes hold hex digits without the leading #. A missing or malformed
						// one makes parseColor throw, which ends loading and leaves skins
						// unchanged.
						int title = Color.parseColor("#" + xml.getAttributeValue(null, "title"));
						int color1 = Color.parseColor("#" + xml.getAttributeValue(null, "color1"));
						int color2 = Color.parseColor("#" + xml.getAttributeValue(null, "color2"));
						int both = Color.parseColor("#" + xml.getAttributeValue(null, "both"));						
						int background = Color.parseColor("#" + xml.getAttributeValue(null, "background"));						
				
						// The masks drop the alpha byte. For example, ff8000 yields red 255/255 =
						// 1, green 128/255 ≈ 0.502 and blue 0.
						list.add(new Skin((float)((title & 0xff0000) >> 16) / 255, 
								(float)((title & 0x00ff00) >> 8) / 255, 
								(float)(title & 0x0000ff) / 255 , 
								(float)((color1 & 0xff0000) >> 16) / 255, 
								(float)((color1 & 0x00ff00) >> 8) / 255, 
								(float)(color1 & 0x0000ff) / 255 , 
								(float)((color2 & 0xff0000) >> 16) / 255, 
								(float)((color2 & 0x00ff00) >> 8) / 255, 
								(float)(color2 & 0x0000ff) / 255 , 
								(float)((both & 0xff0000) >> 16) / 255, 
								(float)((both & 0x00ff00) >> 8) / 255, 
								(float)(both & 0x0000ff) / 255 , 
								(float)((background & 0xff0000) >> 16) / 255, 
								(float)((background & 0x00ff00) >> 8) / 255, 
								(float)(background & 0x0000ff) / 255));
					}
				}
		
			} while (event != XmlPullParser.END_DOCUMENT);
			
			Skin[] array = new Skin[list.size()];			
			skins = list.toArray(array);
			
		} catch (Exception e) { // do nothing
			
		}
		
		xml.close();
	}
	
	/**
	 * Writes into the PlayerColor enum constants, which every tile refers to, so the last applied
	 * skin holds everywhere.
	 */
	public void apply(Cubloid cubloid) { 
		Tile.PlayerColor.COLOR1.setRgb(color1Red, color1Green, color1Blue);
		Tile.PlayerColor.COLOR2.setRgb(color2Red, color2Green, color2Blue);
		Tile.PlayerColor.BOTH.setRgb(bothRed, bothGreen, bothBlue);
		
		cubloid.background.setColor(backgroundRed, backgroundGreen, backgroundBlue);
	}
	
	public void setClearColor(GL10 gl) {
		gl.glClearColor(backgroundRed, backgroundGreen, backgroundBlue, 1);
	}

	/**
	 * Averages the background channels. For example, 0.9, 0.8 and 0.7 average 0.8, which counts as
	 * light.
	 */
	public boolean isLight() {
		return (backgroundRed + backgroundGreen + backgroundBlue)/3 >= 0.8f;
	}
	
}
