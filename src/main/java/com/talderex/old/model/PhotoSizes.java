/*
 * Reads a width and height pair for each category in PHOTO_CATES into the matching Size field.
 */
package com.talderex.old.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoSizes extends JData {
	
	public static String[] PHOTO_CATES = new String[]{"icon", "thumb", "cover", "image"};
	public Size icon;
	public Size thumb;
	public Size cover;
	public Size image;
	
	public PhotoSizes(JSONObject data) {
		super(data);
		for (int i = 0; i < PHOTO_CATES.length; ++i) {
			try {
				JSONArray t = data.optJSONArray(PHOTO_CATES[i]);
				// Each key must hold an array like [100, 75], which gives width 100 and height 75.
				// A missing key makes t null; the thrown exception is caught, so that field stays
				// null.
				Size s = new Size(t.getInt(0), t.getInt(1));
				// Case numbers follow PHOTO_CATES order.
				switch (i) {
				case 0:
					this.icon = s;
					break;
				case 1:
					this.thumb = s;
					break;
				case 2:
					this.cover = s;
					break;
				case 3:
					this.image = s;
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public class Size {
		public int width;
		public int height;
		
		public Size() {
			width = 0;
			height = 0;
		}
		
		public Size(int w, int h) {
			width = w;
			height = h;
		}
	}

}
