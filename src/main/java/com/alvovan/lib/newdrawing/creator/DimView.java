/*
 * Fills the whole view with a shadow colour and draws a shape on top of it once that shape has
 * been built from a list of points. updatePath replays Point records (move, line, quad, close)
 * into a single Path, scaling each coordinate by pathScale. onDraw then strokes that path with
 * three paints in turn. clearPath hides the shape until the next update.
 */
package com.alvovan.lib.newdrawing.creator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.alvovan.lib.repository.model.Point;

import java.util.List;

public class DimView extends View {
	DashPaintContainer dashContainer;
	private boolean drawPath=false;

	private Path path = new Path();


	public DimView(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		dashContainer=new DashPaintContainer(context);
		path.setFillType(Path.FillType.WINDING);
	}

	public DimView(Context context) {
		this(context, null);
	}

	public DimView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(dashContainer.shadowColor);
		// The path is drawn only after a line, quad or close has followed the latest move. A bare
		// moveTo leaves it hidden.
		if(drawPath==true){
			canvas.drawPath(path, dashContainer.paintBM);
			canvas.drawPath(path, dashContainer.fgShadowPaintSel);
			canvas.drawPath(path, dashContainer.fgPaintSel);
		}
	}
	
	public void clearPath()
	{
		drawPath=false;
		path.reset();
	}
	
	public void updatePath(float pathScale,List<Point> pl)
	{
		for(Point pt : pl){
			// Each MOVE_TO resets the path, so only the points from the last move onward are kept.
			// For example, move, line, move leaves just the second start point, and drawPath ends
			// false.
			if(pt.getType()==Point.POINT_MOVE_TO){
				path.reset();
				path.moveTo(pt.getX()*pathScale, pt.getY()*pathScale);
				drawPath=false;
			}else if(pt.getType()==Point.POINT_LINE_TO){
				path.lineTo(pt.getX()*pathScale, pt.getY()*pathScale);
				drawPath=true;
			}else if(pt.getType()==Point.POINT_QUAD_TO){
				// The point's own x/y go in as the first quadTo pair and CP1 as the second, both
				// scaled.
				path.quadTo(pt.getX()*pathScale, pt.getY()*pathScale, pt.getCP1X()*pathScale, pt.getCP1Y()*pathScale);
				drawPath=true;
			}
			else if(pt.getType()==Point.POINT_CLOSE){
				drawPath=true;
				path.close();
			}
		}
		invalidate();
	}

}
