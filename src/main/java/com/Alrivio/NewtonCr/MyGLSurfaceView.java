/*
 * A GLSurfaceView that, when its surface is destroyed, hands the model's ball angles and speeds to
 * the application object so they outlast the view.
 */
package com.Alrivio.NewtonCr;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.Alrivio.NewtonCr.model.Model;

public class MyGLSurfaceView extends GLSurfaceView {
    private ApMy _myapp;
    private Model _model;

    public MyGLSurfaceView(Context context, ApMy myapp, Model model) {
        super(context);
        this._myapp = myapp;
        this._model = model;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // These become the app's stored arrays, replacing the PI/2 and zero starting values.
        _myapp.setAngles(_model.getAngles());
        _myapp.setSpeeds(_model.getSpeeds());
    }

}
