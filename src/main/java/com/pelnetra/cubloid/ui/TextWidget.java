/*
 * Draws one string from a bitmap font as a prebuilt mesh in a fixed colour, centred on the widget.
 * The mesh is rebuilt only when a size is set. setText therefore refits to the last requested box
 * through setSize, even after setWrappedSize. setWrappedSize instead breaks the text into lines at
 * a given scale and sets the height from the line count.
 */
package com.pelnetra.cubloid.ui;

import com.pelnetra.cubloid.font.BitmapFont;
import com.pelnetra.cubloid.render.mesh.MeshBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TextWidget extends Widget
{
    private final BitmapFont font;
    private final BitmapFont.HorizontalAlign horizontalAlign;
    private final BitmapFont.VerticalAlign verticalAlign;
    /**
     * Public, but writing it directly leaves the mesh showing the old text until a size is set
     * again.
     */
    public String text;
    private float boxWidth, boxHeight;
    private float fontScale;
    private MeshBuffer textMesh;
    private float red, green, blue, alpha;

    public TextWidget(Screen parent, BitmapFont _font, BitmapFont.HorizontalAlign _horizontalAlign,
            BitmapFont.VerticalAlign _verticalAlign, String _text, float r, float g, float b) {
        this(parent, _font, _horizontalAlign, _verticalAlign, _text, r, g, b, 1.0f);
    }
    public TextWidget(Screen parent, BitmapFont _font, BitmapFont.HorizontalAlign _horizontalAlign,
            BitmapFont.VerticalAlign _verticalAlign, String _text, float r, float g, float b, float a)
    {
        super(parent);
        font = _font;
        horizontalAlign = _horizontalAlign;
        verticalAlign = _verticalAlign;
        text = _text;
        setColor(r, g, b, a);
    }
    @Override
    public void setSize(float _width, float _height)
    {
        // The stored size is what the font fits into the box. The requested box is kept in
        // boxWidth/boxHeight so setText can refit to it.
        super.setSize(font.fitWidth(text, _width, _height), font.fitHeight(text, _width, _height));
        boxWidth = _width;
        boxHeight = _height;
        textMesh = font.buildText(text, _width, _height, horizontalAlign, verticalAlign);
    }
    public void setWrappedSize(float _width, float _height, float _scale)
    {
        fontScale = _scale;
        String wrapped = font.wrapText(text, _width, _scale);
        super.setSize(_width, Math.min(_height, (BitmapFont.countChar(wrapped, '\n')+1)*_scale));
        boxWidth = _width;
        boxHeight = _height;
        // The wrapped text is laid out in the full requested box, not the capped height.
        textMesh = font.buildText(wrapped, _width, _height, horizontalAlign, verticalAlign);
    }
    /**
     * Synchronized with draw, so a frame never sees a colour change half applied.
     */
    public synchronized void setColor(float r, float g, float b, float a)
    {
        red = r;
        green = g;
        blue = b;
        alpha = a;
    }
    public void setText(String _text)
    {
        text = _text;
        // Uses the last requested box; before any size was set, that box is 0 by 0.
        setSize(boxWidth, boxHeight);
    }
    @Override
    public synchronized void draw(GL10 gl, float delta)
    {
        // Undone by the final translate, so the matrix is left as found. The text colour stays set
        // for whatever draws next.
        gl.glTranslatef(centerX, centerY, 0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glColor4f(red, green, blue, alpha);
        textMesh.draw(gl);

        gl.glTranslatef(-centerX, -centerY, 0);
    }
}
