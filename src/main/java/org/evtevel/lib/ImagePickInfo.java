package org.evtevel.lib;

/**
 * The options of one image pick, kept in Cocos2dxHelper.sGetImgInfo until the picked image has
 * been processed. An editable pick is cropped; imagePath is where the camera writes its photo.
 */
public class ImagePickInfo {
	public float width;
	public float height;
	public boolean keepRatio;
	public boolean needCrop;
	public String savePath;
	/**
	 * Empty rather than null until a camera pick sets where its photo goes.
	 */
	public String imagePath = "";

	public ImagePickInfo(float width, float height, boolean keepRatio, boolean editable, String savePath) {
		this.width = width;
		this.height = height;
		this.keepRatio = keepRatio;
		// The constructor's editable flag is stored as needCrop.
		this.needCrop = editable;
		this.savePath = savePath;
	}
}
