/*
 * Looks up resources by name and type through the Context's Resources, scoped to a package name
 * that defaults to the app's own. Every getter resolves the identifier first, so an unknown name
 * gives id 0.
 */
package welvovo.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 皮肤: 按名字从皮肤包(默认为本程序)取资源
 */
public class Skin {
	private Context context;
	private Resources res;
	private String packageName;

	public Skin(Context context) {
		this(context, context.getPackageName());
	}

	public Skin(Context context, String packageName) {
		this.context = context;
		this.res = context.getResources();
		this.packageName = packageName;
	}

	private int identifier(String name, String type) {
		// Returns 0 when the name, type and package match nothing.
		return res.getIdentifier(name, type, packageName);
	}

	public View getLayoutFromIdentifier(String name) {
		// Inflates with no parent, so the caller attaches the view.
		return View.inflate(context, identifier(name, "layout"), null);
	}

	public Drawable getDrawableFromIdentifier(String name) {
		// An id of 0 makes getDrawable throw Resources.NotFoundException, and the same holds for
		// getString and getColor.
		return res.getDrawable(identifier(name, "drawable"));
	}

	public String getStringFromIdentifier(String name) {
		return res.getString(identifier(name, "string"));
	}

	public int getColorFromIdentifier(String name) {
		return res.getColor(identifier(name, "color"));
	}

	public int id(String name) {
		return identifier(name, "id");
	}
}
