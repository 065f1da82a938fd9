package com.sytevan.hardpuzzlehd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A menu element: an icon, a one-line label or a wrapped text, drawn into a bitmap and shown as a
 * texture. It fades and slides in from its anchor side and out to its offset side.
 */
public class MenuItem extends Actor {
	private static final int NONE = 0, LEFT = 1, RIGHT = 2, TOP = 3, BOTTOM = 4;

	Drawable background;
	/** Opacity of the content drawn into the bitmap, 0 to 255. */
	int alpha = 255;
	Rect bounds = new Rect();
	/** The size given to layout; a nonzero one sets the text size and is the logo's band above the rows. */
	int scale;

	/** 0 hidden, 1 shown in place. */
	Tween visibility = new Tween(GameView.frameClock, 0, 1);
	boolean leaving;
	String label, text;
	Drawable icon;
	private boolean fitText, framed, changed = true;
	private int viewWidth, viewHeight, delay, style, inSide = NONE, outSide = NONE;
	private GlTexture texture;
	private QuadMesh quad;

	public MenuItem(GameView gameView) {
		super(gameView, true);
	}

	public void start() {
		leaving = false;
		visibility.animateWithDelay(1, delay, 500);
	}

	/**
	 * Animates out, then stops drawing the item and frees its texture.
	 */
	public void release() {
		leaving = true;
		visibility.setListener(new ResultListener() {
			@Override
			public void onResult(Tween t) {
				MenuItem.super.fadeOut();
				if (texture != null)
					texture.release();
			}
		});
		visibility.animateWithDelay(0, delay, 500);
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	/**
	 * 0 is a button, with a panel behind a label; 1 is plain text.
	 */
	public void setStyle(int style) {
		this.style = style;
		changed = true;
	}

	public void setLabel(String label) {
		this.label = label;
		changed = true;
	}

	/**
	 * A text wrapped over several lines; fit shrinks it until it fits the bounds.
	 */
	public void setText(String text, boolean fit) {
		this.text = text;
		fitText = fit;
		changed = true;
	}

	public void setIcon(Drawable icon) {
		setIcon(icon, false);
	}

	/**
	 * A framed icon has the button's panel behind it.
	 */
	public void setIcon(Drawable icon, boolean framed) {
		this.icon = icon;
		this.framed = framed;
		changed = true;
	}

	public void layout(int width, int height, int size) {
		viewWidth = width;
		viewHeight = height;
		scale = size;
	}

	public void setAlignment(int rows, int row, int pos) {
		setAlignment(rows, row, pos, false);
	}

	/**
	 * Places the item in one of rows rows, which share the height below the logo's band. pos 0
	 * centres it, wide across nearly the whole view; pos 1 and -1 put it right and left of the
	 * centre; pos 11 and 10 are squares at the right edge and next to it, -11 and -10 the same at
	 * the left edge.
	 */
	public void setAlignment(int rows, int row, int pos, boolean wide) {
		int rowHeight = (viewHeight - scale) / rows;
		int height = rowHeight * 9 / 10;
		int top = scale + row * rowHeight + (rowHeight - height) / 2;
		int gap = height / 5;
		int width;
		int left;
		if (pos == 0) {
			width = wide ? viewWidth * 9 / 10 : viewWidth * 2 / 3;
			left = (viewWidth - width) / 2;
		} else if (Math.abs(pos) < 10) {
			width = viewWidth / 3;
			left = pos > 0 ? viewWidth / 2 + gap : viewWidth / 2 - gap - width;
		} else {
			width = height;
			int fromEdge = gap + (11 - Math.abs(pos)) * (width + gap);
			left = pos > 0 ? viewWidth - fromEdge - width : fromEdge;
		}
		setBounds(left, top, left + width, top + height);
	}

	public void setBounds(int left, int top, int right, int bottom) {
		bounds.set(left, top, right, bottom);
		changed = true;
	}

	public void anchorLeft() {
		inSide = LEFT;
	}

	public void anchorRight() {
		inSide = RIGHT;
	}

	public void anchorTop() {
		inSide = TOP;
	}

	public void anchorBottom() {
		inSide = BOTTOM;
	}

	public void offsetLeft() {
		outSide = LEFT;
	}

	public void offsetRight() {
		outSide = RIGHT;
	}

	public void offsetTop() {
		outSide = TOP;
	}

	public void offsetBottom() {
		outSide = BOTTOM;
	}

	public void updateLayout() {
		changed = true;
	}

	protected void drawContent(Canvas canvas, Rect bounds) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect area = new Rect(bounds);
		if (style == 0 && background == null && (label != null || framed)) {
			paint.setColor(0x99223355);
			canvas.drawRoundRect(new RectF(bounds), bounds.height() / 5, bounds.height() / 5, paint);
		}
		boolean hasText = label != null || text != null;
		if (icon != null) {
			Rect iconArea = new Rect(area);
			// beside a text the icon takes the left square; in a narrow item the text goes over it
			if (hasText && area.width() >= 2 * area.height()) {
				iconArea.right = iconArea.left + area.height();
				area.left = iconArea.right;
			}
			// The icon keeps its shape, centred in its area.
			float fit = Math.min((float)iconArea.width() / icon.getIntrinsicWidth(),
					(float)iconArea.height() / icon.getIntrinsicHeight());
			int w = (int)(icon.getIntrinsicWidth() * fit), h = (int)(icon.getIntrinsicHeight() * fit);
			icon.setBounds(iconArea.centerX() - w / 2, iconArea.centerY() - h / 2,
					iconArea.centerX() + w / 2, iconArea.centerY() + h / 2);
			icon.setAlpha(alpha);
			icon.draw(canvas);
		}
		if (!hasText)
			return;
		paint.setTextSize(scale > 0 ? Math.min(scale / 4, area.height() / 2) : area.height() / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		List<String> lines = new ArrayList<String>();
		if (label != null) {
			while (paint.measureText(label) > area.width() * 9 / 10 && paint.getTextSize() > 6)
				paint.setTextSize(paint.getTextSize() - 1);
			lines.add(label);
		} else {
			wrap(paint, area.width() * 9 / 10, lines);
			while (fitText && lines.size() * paint.getFontSpacing() > area.height() && paint.getTextSize() > 6) {
				paint.setTextSize(paint.getTextSize() - 1);
				wrap(paint, area.width() * 9 / 10, lines);
			}
		}
		float y = area.centerY() - (lines.size() - 1) * paint.getFontSpacing() / 2 - (paint.ascent() + paint.descent()) / 2;
		for (String line : lines) {
			// a dark copy behind keeps the text readable on any background
			paint.setColor(0xFF000000);
			paint.setAlpha(alpha);
			canvas.drawText(line, area.centerX() + 2, y + 2, paint);
			paint.setColor(0xFFFFFFFF);
			paint.setAlpha(alpha);
			canvas.drawText(line, area.centerX(), y, paint);
			y += paint.getFontSpacing();
		}
	}

	private void wrap(Paint paint, int width, List<String> lines) {
		lines.clear();
		String line = "";
		for (String word : text.split(" ")) {
			String longer = line.isEmpty() ? word : line + " " + word;
			if (!line.isEmpty() && paint.measureText(longer) > width) {
				lines.add(line);
				longer = word;
			}
			line = longer;
		}
		lines.add(line);
	}

	@Override
	public void draw(GL10 gl, PointF size) {
		float shown = visibility.getValue();
		if (shown <= 0 || bounds.isEmpty() || (label == null && text == null && icon == null))
			return;
		if (changed || texture == null || !texture.isValid(gl))
			buildTexture(gl);
		int side = leaving ? outSide : inSide;
		float dx = side == LEFT ? -bounds.right : side == RIGHT ? viewWidth - bounds.left : 0;
		float dy = side == TOP ? -bounds.bottom : side == BOTTOM ? viewHeight - bounds.top : 0;
		gl.glPushMatrix();
		gl.glTranslatef(bounds.left + dx * (1 - shown), bounds.top + dy * (1 - shown), 0);
		texture.draw(gl, shown);
		quad.draw(gl);
		texture.end(gl);
		gl.glPopMatrix();
	}

	private void buildTexture(GL10 gl) {
		changed = false;
		int width = bounds.width();
		int height = bounds.height();
		int textureWidth = GlTexture.nextPowerOfTwo(width);
		int textureHeight = GlTexture.nextPowerOfTwo(height);
		Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
		drawContent(new Canvas(bitmap), new Rect(0, 0, width, height));
		if (texture != null)
			texture.delete(gl);
		texture = new GlTexture(gl, bitmap, 1, 1, true, true);
		bitmap.recycle();
		quad = new QuadMesh(0, 0, width, height, 0, 0, (float)width / textureWidth, (float)height / textureHeight);
	}
}
