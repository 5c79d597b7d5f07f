/*
 * Shows the info text of the JsonVideoInfo passed under the "item" extra as the whole content of a
 * titled screen.
 */
package welvovo.activity;

import android.os.Bundle;
import android.widget.TextView;

import welvovo.activity.util.ActivityTheme;
import welvovo.util.info.JsonVideoInfo;

/**
 * <p>
 * 简述：视频信息
 *
 */
public class VideoInfo extends ActivityTheme {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present; without it item is null and the next line throws.
		JsonVideoInfo item = (JsonVideoInfo) getIntent().getSerializableExtra("item");
		TextView tvInfo = new TextView(this);
		tvInfo.setText(item.info);
		setContentView(tvInfo, TITLE_THEME);
		setTitle("视频信息");
	}
}
