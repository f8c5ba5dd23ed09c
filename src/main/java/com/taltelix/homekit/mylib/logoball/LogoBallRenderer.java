/*
 * Renders a textured sphere spinning about its vertical axis, as a GLSurfaceView renderer for
 * OpenGL ES 1.0. The constructor builds the mesh into direct buffers once. On the GL thread,
 * onSurfaceCreated sets GL state and uploads the logo texture, and onSurfaceChanged sets a
 * perspective projection for the view size. Each onDrawFrame places the ball three units ahead,
 * turns it one degree further and draws it from the stored buffers, so the spin speed is one
 * degree per drawn frame.
 */
package com.taltelix.homekit.mylib.logoball;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import com.taltelix.homekit.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the logo as a texture on a ball that turns around its vertical axis, with OpenGL ES 1.0.
 */
public class LogoBallRenderer implements GLSurfaceView.Renderer {

    /**
     * 24 stacks by 48 slices give 25*49 = 1225 vertices, within reach of a short index, and
     * 24*48*6 = 6912 indices.
     */
    private static final int STACKS = 24;
    private static final int SLICES = 48;

    private Context context;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private ShortBuffer indexBuffer;
    private int indexCount;
    /**
     * Holds the texture name generated in onSurfaceCreated, which is bound again each frame.
     */
    private int[] textures = new int[1];
    /**
     * Degrees about the y axis, kept in 0 to 359 by the modulo in onDrawFrame.
     */
    private float angle = 0f;

    public LogoBallRenderer(Context context) {
        this.context = context;
        buildSphere();
    }

    /**
     * A unit sphere of (STACKS+1)*(SLICES+1) points; the texture wraps once around it, top to bottom.
     */
    private void buildSphere() {
        int points = (STACKS + 1) * (SLICES + 1);
        float[] vertices = new float[points * 3];
        float[] texCoords = new float[points * 2];
        int p = 0;
        for (int stack = 0; stack <= STACKS; stack++) {
            // theta runs from 0 at the top pole (y = 1) to pi at the bottom (y = -1). phi goes
            // once around, and slice SLICES repeats slice 0's position, so the seam gets u = 1
            // there instead of wrapping back to 0.
            double theta = Math.PI * stack / STACKS;
            for (int slice = 0; slice <= SLICES; slice++) {
                double phi = 2 * Math.PI * slice / SLICES;
                // At phi 0, a point on the equator is (0, 0, 1), the side facing the viewer before
                // any rotation.
                vertices[p * 3]     = (float) (Math.sin(theta) * Math.sin(phi));
                vertices[p * 3 + 1] = (float) Math.cos(theta);
                vertices[p * 3 + 2] = (float) (Math.sin(theta) * Math.cos(phi));
                texCoords[p * 2]     = (float) slice / SLICES;
                // v grows from 0 at the top pole to 1 at the bottom, matching the row order in
                // which texImage2D uploads the bitmap.
                texCoords[p * 2 + 1] = (float) stack / STACKS;
                p++;
            }
        }
        indexCount = STACKS * SLICES * 6;
        short[] indices = new short[indexCount];
        int i = 0;
        for (int stack = 0; stack < STACKS; stack++) {
            for (int slice = 0; slice < SLICES; slice++) {
                // Each quad between rows stack and stack+1 is split into two triangles. A row
                // holds SLICES+1 points because of the repeated seam column, so stack 1, slice 0
                // gives topLeft 49 and bottomLeft 98.
                short topLeft = (short) (stack * (SLICES + 1) + slice);
                short bottomLeft = (short) (topLeft + SLICES + 1);
                // Seen from outside the ball, these triangles wind counter-clockwise, which GL
                // treats as front-facing by default, so GL_CULL_FACE drops only the far side.
                indices[i++] = topLeft;
                indices[i++] = bottomLeft;
                indices[i++] = (short) (topLeft + 1);
                indices[i++] = (short) (topLeft + 1);
                indices[i++] = bottomLeft;
                indices[i++] = (short) (bottomLeft + 1);
            }
        }
        // GL reads these direct buffers outside the Java heap in native byte order, at 4 bytes a
        // float and 2 a short. position(0) rewinds each buffer after put, so drawing starts at the
        // first element.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices).position(0);
        textureBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(texCoords).position(0);
        indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer.put(indices).position(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        // Culling skips back faces, the far half of the ball, before depth testing.
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        // The logo is 64x64; unscaled it stays a power of two, as GLES 1.0 needs.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_191128, options);
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // After texImage2D the pixels are held by GL, so the bitmap can be recycled. This method
        // uploads the texture again each time the surface is created.
        bitmap.recycle();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Math.max(height, 1) avoids dividing by zero for a zero-height surface. A 45 degree field
        // of view with near 0.1 and far 100 encloses the ball at z = -3.
        GLU.gluPerspective(gl, 45f, (float) width / Math.max(height, 1), 0.1f, 100f);
        // This leaves modelview as the current matrix, and onDrawFrame resets it with
        // glLoadIdentity each frame.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        // The translation is issued before the rotation, so the ball spins about its own centre at
        // z = -3 rather than orbiting the eye.
        gl.glTranslatef(0f, 0f, -3f);
        gl.glRotatef(angle, 0f, 1f, 0f);
        // The angle wraps, so 359 + 1 gives 0.
        angle = (angle + 1f) % 360f;

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        // The 6912 indices draw 2304 triangles.
        gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
