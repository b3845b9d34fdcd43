/*
 * Carries the text, links, image and object fields of one share from the caller to a network's
 * sendShare. A Builder takes the content up front and collects the other fields through chained
 * setters, then getShareParameter copies them into a new ShareParameter, which has getters but no
 * setters.
 */
package com.talderex.sns;

import java.io.InputStream;

public class ShareParameter {
	private String title;
	private String content;
	private String href;
	private String origin; 
	private String imageUrl;
	private String desc;
	private String objectId;
	private String objectKind;
	/**
	 * The stream is handed on as given and is not read or closed here, so whoever uploads it owns
	 * it.
	 */
	private InputStream imageStream;
	/**
	 * Copies each builder field, so later changes to the builder leave this instance as it is.
	 */
	public ShareParameter(Builder b) {
		this.title = b.title;
		this.href = b.href;
		this.content = b.content;
		this.imageUrl = b.imageUrl;
		this.origin = b.origin;
		this.desc = b.desc;
		this.objectId = b.objectId;
		this.objectKind = b.objectKind;
		this.imageStream = b.imageStream;
	}
	public String getTitle(){
		return this.title;
	}
	public String getContent(){
		return this.content;
	}
	
	public String getHref() {
		return href;
	}
	public String getOrigin() {
		return origin;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getDesc() {
		return desc;
	}
	public String getObjectId() {
		return objectId;
	}
	public String getObjectKind() {
		return objectKind;
	}
	public InputStream getImageStream() {
		return imageStream;
	}
	
	
	public static class Builder{
		private String title;
		private String content;
		private String href;
		private String origin; 
		private String imageUrl;
		private String desc;
		private String objectId;
		private String objectKind;
		private InputStream imageStream;
		
		
		/**
		 * Content is the one value asked for up front; every other field stays null until its
		 * setter is called.
		 */
		public Builder(String content) {
			super();
			this.content = content;
		}
		
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		public Builder setHref(String href) {
			this.href = href;
			return this;
		}
		public Builder setOrigin(String origin) {
			this.origin = origin;
			return this;
		}
		public Builder setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}
		public Builder setDesc(String desc) {
			this.desc = desc;
			return this;
		}
		public Builder setObjectId(String objectId) {
			this.objectId = objectId;
			return this;
		}
		public Builder setObjectKind(String objectKind) {
			this.objectKind = objectKind;
			return this;
		}
		
		
		public Builder setInputStream(InputStream is){
			this.imageStream = is;
			return this;
		}
		
		/**
		 * Each call builds a fresh instance from the builder's current fields, so one builder can
		 * be changed and built again, as readImage does.
		 */
		public ShareParameter getShareParameter(){
			return new ShareParameter(this);
		}
		
	}
	
	

}
