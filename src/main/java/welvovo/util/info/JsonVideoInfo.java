/*
 * Carries a video's id and info text between screens as a Serializable intent extra, the way
 * VideoInfo reads it.
 */
package welvovo.util.info;

import java.io.Serializable;

/**
 * 视频信息
 */
public class JsonVideoInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String info;
}
