/*
 * Holds one rectangle as direct, native-order float buffers, with four xyz vertices and four uv
 * pairs, and draws it as a two-triangle GL_TRIANGLE_STRIP with OpenGL ES 1.x client arrays.
 * setQuad or setVertices rewrite the buffers in place, so one mesh can be moved without
 * reallocation. draw uses the texture coordinates, while drawColored uses only a flat color.
 */
package com.sytevan.hardpuzzlehd;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class QuadMesh{
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

   public QuadMesh(float x1, float y1, float x2, float y2, float u1,float v1, float u2, float v2) {
        // Direct, native-order storage is what glVertexPointer reads; 48 bytes hold the 12 floats,
        // and the float view's capacity is 49/4 = 12.
        ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 3 * 4 + 1);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();

        ByteBuffer tbb = ByteBuffer.allocateDirect(2 * 4 * 4 + 1);
        tbb.order(ByteOrder.nativeOrder());
        texCoordBuffer = tbb.asFloatBuffer();

        setQuad(x1, y1, x2, y2, u1, v1, u2, v2);
    }
   
   /**
    * The vertex order (x1,y2), (x2,y2), (x1,y1), (x2,y1) lets a four-vertex strip cover the
    * rectangle; texture coordinates stay as they were set.
    */
   public void setVertices(float x1, float y1, float x2, float y2) {
       float vertices[] = {
               x1, y2, 0.0f,
               x2, y2, 0.0f,
               x1, y1, 0.0f,
               x2, y1, 0.0f,
       };
       vertexBuffer.position(0);
       vertexBuffer.put(vertices);
       // Rewound so GL reads from the first float.
       vertexBuffer.position(0);
   }

   public void setQuad(float x1, float y1, float x2, float y2, float u1,float v1, float u2, float v2) {
        float vertices[] = {
                x1, y2, 0.0f,
                x2, y2, 0.0f,
                x1, y1, 0.0f,
                x2, y1, 0.0f,
        };
        float texture[] = {
                u1, v2,
                u2, v2,
                u1, v1,
                u2, v1
        };
  
        vertexBuffer.position(0);
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
 
        texCoordBuffer.position(0);
        texCoordBuffer.put(texture);
        texCoordBuffer.position(0);
    }

    public void draw(GL10 gl) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        vertexBuffer.position(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        texCoordBuffer.position(0);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
 
    public void drawColored(GL10 gl, float red, float green, float blue, float alpha) {
    	gl.glColor4f(red, green, blue, alpha);
    	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        vertexBuffer.position(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
 
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        // Color is reset to opaque white so later draws are not tinted.
        gl.glColor4f(1.0f,1.0f,1.0f, 1.0f);
    }    
    
}
