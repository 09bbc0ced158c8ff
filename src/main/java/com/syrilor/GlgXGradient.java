/*
 * Fills polygons, markers and text with flat, linear, conical or circular color gradients, and
 * builds clip regions for them, on a screen whose stream type is 0 or 1 (a Java2D drawable) or 2
 * (PostScript). GradientFill reads the gradient settings from the shape's rendering attributes and
 * either sets a native GradientPaint or paints overlapping bands, sector fans or nested circles.
 * Linear gradients and SetClipToObject share one transform, GlgGlobal.grad_xform: it is set to
 * rotate about the box center, the shape is measured in that rotated frame, and then the angle is
 * negated so computed points map back to the screen. Static scratch points and boxes here, and the
 * GlgGlobal fill point arrays, are overwritten by each call. For clipping, InitClip saves the clip
 * and empties the screen path, DrawClip appends outlines to that path, SetClipToObject applies it,
 * and ResetClip restores the saved state.
 */
package com.syrilor;

import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

class GlgXGradient {

	/**
	 * Created on the first text clip in DrawClip, with no transform, no antialiasing and no
	 * fractional metrics; GOglAffineTransform is the matching reusable translation.
	 */
	static FontRenderContext GOglFontRenderer;
	static AffineTransform GOglAffineTransform;

	/**
	 * Scratch boxes. box1 holds the shape's bounds in the rotated gradient frame (linear and
	 * fill-amount cases) or one circle's bounds (circular case); box2 holds the clip band for a
	 * two-sided native gradient.
	 */
	static GlgCube box1 = new GlgCube(), box2 = new GlgCube();
	/**
	 * Scratch color that receives each interpolated band color before it is passed to
	 * scChangeColor.
	 */
	static GlgPoint color = new GlgPoint();
	/**
	 * Gradient center: in unit-box terms after rotation for linear gradients, in shape box
	 * coordinates for conical and circular ones.
	 */
	static GlgPoint center_point1 = new GlgPoint();
	/**
	 * Scratch input and output points for the matrix transforms in GOobGetXformedBox and
	 * XformBoxToPolygon.
	 */
	static GlgPoint in_point = new GlgPoint(), out_point = new GlgPoint();

	/**
	 * Created on first use by DrawClip and reused for square and circle marker outlines.
	 */
	static Rectangle shape_rect = null;
	static Ellipse2D.Double shape_circle = null;

	/**
	 * Returns a Paint only for a native linear gradient when shape_dim is -1: the gradient paint
	 * is then left set on the Graphics2D and the previous paint is returned for the caller to
	 * restore. Every other path draws the fill itself and returns null. only_box, shape_x,
	 * shape_y, shape_dim and shape_code are passed through to FillObject unchanged.
	 */
	static Paint GradientFill( GlgObject screen, GlgObject shape,
	                           boolean only_box, int shape_x, int shape_y, int shape_dim,
	                           int shape_code )
	{
		GlgPoint color1 = null, color2, fill_color, center;
		GlgCube box;
		GlgRenderingAttr rendering_attr;
		int i, j, k, x;
		double x_factor, y_factor, direction, length;
		int grad_type, resolution = 0;

		rendering_attr = ( ( GlgRenderingAttr ) ( (GlgDrawable) shape ).extensions );

		// The gradient type is stored as a double and truncated; types 0 and 1 are flat, 2–5
		// linear, 6–7 conical and 8–9 circular.
		grad_type = ( int ) ( ( ( GlgDDataPoint ) ( rendering_attr.grad_type_obj ) ).
		                      xf_value );

		/* Get the fill color of shape */
		switch( shape.type ) {
			case 8 :	/* polygon */
				color1 = ( ( GlgGDataPoint ) ( ( GlgPolygon ) shape ).fill_color ).xf_value;
				break;
			case 14 :	/* marker */
				color1 = ( ( GlgGDataPoint ) ( ( GlgMarker ) shape ).fill_color_obj ).xf_value;
				break;
			case 15 :	/* text */
				color1 = ( ( GlgGDataPoint ) ( ( GlgText ) shape ).color_obj ).xf_value;
				break;
			default :
				// Any other shape type is reported through the error handler.
				GlgGlobal.ErrorHandler( "Invalid default case.", true );
		}

		/* grad_type <= 1 means no gradient, just a single color fill */
		if( grad_type <= 1 ) {
			/* Render a flat color filled shape. */
			GlgXScreen.scChangeColor( screen, color1, 1., shape );
			GlgXDraw.FillBox( screen, shape );

			// A flat fill installs no paint, so there is none to hand back.
			return null;
		}

		box = ( ( GlgDrawable ) shape ).box;

		color2 = ( ( GlgGDataPoint ) ( rendering_attr.grad_color_obj ) ).xf_value;

		resolution = ( int ) ( ( ( GlgDDataPoint ) ( rendering_attr.resolution_obj ) ).
		                       xf_value );
		center = ( ( GlgGDataPoint ) ( rendering_attr.grad_center_obj ) ).xf_value;
		x_factor = center.x;
		y_factor = center.y;
		direction = ( ( GlgDDataPoint ) ( rendering_attr.grad_angle_obj ) ).xf_value;
		length = ( ( GlgDDataPoint ) ( rendering_attr.grad_length_obj ) ).xf_value;
		// A negative gradient length is clamped to 0.
		length = length > 0. ? length : 0.;

		// Equal colors force resolution 0, which every gradient branch turns into a single-color
		// fill, so no bands are drawn when they would all match.
		if( resolution < 0 ||
		    color1.x == color2.x && color1.y == color2.y && color1.z == color2.z )
			resolution = 0;

		// Without true color each band uses a colormap entry, so bands are capped: 10 for
		// one-sided linear and circular types, 20 for two-sided linear and conical types, which
		// repeat colors on both sides. For example, type 6 at resolution 50 becomes 20, and type 2
		// at 50 becomes 10.
		if( !GlgGlobal.is_true_color && resolution > 10 ) {
			int max_resolution = 10;

			/* Limit the resolution for non-true_color platforms (screens with
			   non-fixed colormaps). */
			switch( grad_type ) {
				case 4 :	/* two-sided linear gradient */
				case 5 :
				case 6 :	/* conical gradient */
				case 7 :
					max_resolution *= 2;
					break;
			}
			if( resolution > max_resolution )
				resolution = max_resolution;
		}

		// Each odd type is the even type before it with the colors reversed; for example, type 3
		// runs from the gradient color to the fill color.
		if( grad_type % 2 != 0 ) {
			/* Swap color1 and color2 for the reversed gradient types. */
			fill_color = color1;
			color1 = color2;
			color2 = fill_color;
		}

		switch( grad_type ) {
			/* Linear gradients. */
			case 2 :	/* one-sided linear gradient */
			case 3 :
			case 4 :	/* two-sided linear gradient */
			case 5 :
			{
				double x_box, dx, center_x, start_x, end_x;
				double start_center_x = 0., saved_y;

				GlgXform xform1, rot_xform;
				boolean use_native_gradient;

				// A length of 0 gives an empty band, handled below like resolution 0.
				if( length == 0. ) {
					/* Gradient length of 0 means no gradient, render a flat color-filled
					   shape. */
					resolution = 0;
				}

				// Native GradientPaint is used only when it is enabled globally and output is not
				// PostScript; otherwise bands are drawn.
				use_native_gradient = GlgGlobal.native_gradient &&
				                      ( ( GlgScreen ) screen ).stream_type != 2;	/* not PostScript */

				/* Get transformed coordinates of shape's box. */
				xform1 = ( GlgXform ) GlgGlobal.grad_xform;
				center_x = ( box.p1.x + box.p2.x ) / 2.;

				( ( GlgGDataValue ) ( ( GlgDataPoint ) ( xform1.obj1 ) ).data_obj ).value.x = center_x;
				( ( GlgGDataValue ) ( ( GlgDataPoint ) ( xform1.obj1 ) ).data_obj ).value.y = ( box.p1.y + box.p2.y ) / 2;
				GlgMessage.msChange( ( ( GlgDataPoint ) ( xform1.obj1 ) ).data_obj );

				( ( GlgDDataValue ) ( ( GlgDataPoint ) ( xform1.obj2 ) ).data_obj ).value = direction;
				GlgMessage.msChange( ( ( GlgDataPoint ) ( xform1.obj2 ) ).data_obj );
				GlgUtil.SetupObject( xform1 );

				/* Get element's transformed box. */
				GOobGetXformedBox( shape, xform1.matrix, box1 );

				/* Get transformed matrix of the center point (x_factor, y_factor). */
				rot_xform = ( xform1 );

				( ( GlgGDataValue ) ( ( GlgDataPoint ) ( xform1.obj1 ) ).data_obj ).value.x = 0.5;
				( ( GlgGDataValue ) ( ( GlgDataPoint ) ( xform1.obj1 ) ).data_obj ).value.y = 0.5;
				( ( GlgGDataValue ) ( ( GlgDataPoint ) ( xform1.obj1 ) ).data_obj ).value.z = 0.5;
				GlgMessage.msChange( ( ( GlgDataPoint ) ( xform1.obj1 ) ).data_obj );
				GlgUtil.SetupObject( xform1 );

				/* Transform (factor_x, 1. - factor_y). */
				saved_y = center.y;
				center.y = 1. - center.y;
				( ( GlgMatrix ) rot_xform.matrix ).mtTransformGPoint( center, center_point1 );
				center.y = saved_y;

				( ( GlgGDataValue ) ( ( GlgDataPoint ) ( xform1.obj1 ) ).data_obj ).value.x = ( box.p1.x + box.p2.x ) / 2;
				( ( GlgGDataValue ) ( ( GlgDataPoint ) ( xform1.obj1 ) ).data_obj ).value.y = ( box.p1.y + box.p2.y ) / 2;
				GlgMessage.msChange( ( ( GlgDataPoint ) ( xform1.obj1 ) ).data_obj );
				( ( GlgDDataValue ) ( ( GlgDataPoint ) ( xform1.obj2 ) ).data_obj ).value = -direction;
				GlgMessage.msChange( ( ( GlgDataPoint ) ( xform1.obj2 ) ).data_obj );
				GlgUtil.SetupObject( xform1 );

				/* Get transformed coordinates of gradient center in shape's box
				   coordinates.*/
				if( resolution == 0 ) {
					start_x = end_x = box1.p2.x + 5;
					dx = end_x - start_x;
				}
				else {
					double half_dx;

					/* Find the center point on the box1 vector between the top left
					   and right points. */
					start_center_x = box1.p1.x + ( box1.p2.x - box1.p1.x ) * center_point1.x;

					/* Find gradient points on the x axis of box1. */
					half_dx = ( box1.p2.x - box1.p1.x ) * length / 2.;
					start_x = start_center_x - half_dx;
					end_x = start_center_x + half_dx;

					// Both ends are rounded outward: truncation is floor for non-negative start_x
					// and ceiling for non-positive end_x, so -3.2 becomes -4 and 250.3 becomes
					// 251.
					if( start_x >= 0. ) {
						start_x = ( int ) start_x;
					}
					else {
						start_x = Math.floor( start_x );
					}

					if( end_x <= 0. ) {
						end_x = ( int ) end_x;
					}
					else {
						end_x = Math.ceil( end_x );
					}

					dx = end_x - start_x;

					/* Don't use more steps than pixels. */
					if( !use_native_gradient && dx < resolution ) {
						resolution = ( int ) dx;
					}
				}

				if( use_native_gradient && resolution != 0 ) {
					/* Use Java's GradientPaint to fill the shape. */

					GradientPaint grad_paint;
					Paint save_paint;
					boolean bi_directional = ( grad_type == 4 || grad_type == 5 );

					// The shape is first filled with color1, so for a two-sided gradient the area
					// outside the clipped band still shows color1.
					GlgXScreen.scChangeColor( screen, color1, 1., shape );
					FillObject( screen, shape, only_box,
					            shape_x, shape_y, shape_dim, shape_code );

					// The band from start_x to end_x, 5 units taller than box1 on each side, is
					// mapped back to the screen and intersected into the Graphics2D clip, where it
					// stays after this method returns.
					if( bi_directional ) {
						/* Clip to the gradient band. */
						box2.p1.x = start_x;
						box2.p1.y = box1.p1.y - 5;
						box2.p1.z = 0.;
						box2.p2.x = end_x;
						box2.p2.y = box1.p2.y + 5;
						box2.p2.z = 0.;


						XformBoxToPolygon( box2, ( (GlgXform) GlgGlobal.grad_xform ).matrix );

						( (GlgScreen) screen ).path.reset();
						SetPathToPoints( ( (GlgScreen) screen ).path,
						                 GlgGlobal.FillPtArrayX, GlgGlobal.FillPtArrayY, 4 );
						( ( Graphics2D ) ( ( (GlgScreen) screen ).drawable ) ).clip( ( (GlgScreen) screen ).path );

						/* End the cyclic paint at the gradient center. */
						end_x = start_center_x;
					}

					/* Map the gradient end points to screen coordinates. */
					GlgGlobal.FillPtArray[0].x = start_x;
					GlgGlobal.FillPtArray[0].y = 0.;
					GlgGlobal.FillPtArray[0].z = 0.;
					( ( GlgMatrix ) ( ( (GlgXform) GlgGlobal.grad_xform ).matrix ) ).mtTransformGPoint( GlgGlobal.FillPtArray[0],
					        GlgGlobal.FillPtArray1[0] );

					GlgGlobal.FillPtArray[1].x = end_x;
					GlgGlobal.FillPtArray[1].y = 0.;
					GlgGlobal.FillPtArray[1].z = 0.;
					( ( GlgMatrix ) ( ( (GlgXform) GlgGlobal.grad_xform ).matrix ) ).mtTransformGPoint( GlgGlobal.FillPtArray[1],
					        GlgGlobal.FillPtArray1[1] );

					grad_paint = new GradientPaint(
					         ( float ) ( GlgGlobal.FillPtArray1[0].x ),
					         ( float ) ( GlgGlobal.FillPtArray1[0].y ),
					         GlgXScreen.scCreateColor( screen, color1, 1., shape, null ),
					         ( float ) ( GlgGlobal.FillPtArray1[1].x ),
					         ( float ) ( GlgGlobal.FillPtArray1[1].y ),
					         GlgXScreen.scCreateColor( screen, color2, 1., shape, null ),
					         bi_directional );	/* cyclic */

					Graphics2D g2d = ( ( Graphics2D ) ( ( (GlgScreen) screen ).drawable ) );
					save_paint = g2d.getPaint();
					g2d.setPaint( grad_paint );

					/* Leave the gradient paint set and return the saved paint. */
					if( shape_dim == -1 )
						return save_paint;


					/* Otherwise, fill the shape with the gradient paint. */
					FillObject( screen, shape, only_box,
					            shape_x, shape_y, shape_dim, shape_code );

					g2d.setPaint( save_paint );

					return null;
				}

				/* Draw the gradient as a series of filled bands. */
				GlgGlobal.FillPtArray[0].y = ( int ) ( box1.p1.y ) - 5;
				GlgGlobal.FillPtArray[1].y = ( int ) ( box1.p2.y ) + 5;
				GlgGlobal.FillPtArray[2].y = ( int ) ( box1.p2.y ) + 5;
				GlgGlobal.FillPtArray[3].y = ( int ) ( box1.p1.y ) - 5;

				/* Fill left part with color1. */
				if( ( int ) ( start_x ) >= ( int ) ( box1.p1.x ) ) {
					GlgGlobal.FillPtArray[0].x = ( int ) ( box1.p1.x ) - 5;
					GlgGlobal.FillPtArray[1].x = ( int ) ( box1.p1.x ) - 5;
					GlgGlobal.FillPtArray[2].x = ( int ) ( start_x ) + 5;
					GlgGlobal.FillPtArray[3].x = ( int ) ( start_x ) + 5;

					GlgXScreen.scChangeColor( screen, color1, 1., shape );
					DrawXformedPolygon( screen, xform1.matrix, 4, true );
				}

				/* Fill the gradient part. */
				x = ( int ) ( start_x );

				// Band i runs from the previous edge x to start_x + dx / resolution * (i + 1),
				// widened 5 units into the next band. Bands wholly left of box1 only advance x,
				// and the loop stops once x passes box1's right edge.
				for( i = 0; i < resolution; i++ ) {
					if( x > ( int ) ( box1.p2.x ) ) {
						break;
					}

					// Example: start_x 150, dx 100 and resolution 4 give band edges 175, 200, 225
					// and 250.
					x_box = ( int ) ( start_x + dx / resolution * ( i + 1 ) );

					if( x_box < ( int ) ( box1.p1.x ) ) {
						x = ( int ) x_box;
						continue;
					}

					GlgGlobal.FillPtArray[0].x = x;
					GlgGlobal.FillPtArray[1].x = x;
					GlgGlobal.FillPtArray[2].x = ( int ) ( x_box ) + 5;
					GlgGlobal.FillPtArray[3].x = ( int ) ( x_box ) + 5;

					x = ( int ) x_box;

					if( resolution == 1 ) {
						color.CopyFrom( color2 );
					}
					else {
						switch( grad_type ) {
							case 2 :	/* one-sided linear gradient */
							case 3 :
								// One-sided: band 0 is color1 and band resolution-1 is color2; at
								// resolution 4 the color fractions are 0, 1/3, 2/3 and 1.
								color.x = color1.x + ( color2.x - color1.x ) /
								          ( resolution - 1 ) * i;
								color.y = color1.y + ( color2.y - color1.y ) /
								          ( resolution - 1 ) * i;
								color.z = color1.z + ( color2.z - color1.z ) /
								          ( resolution - 1 ) * i;
								break;

							case 4 :	/* two-sided linear gradient */
							case 5 :
								// Two-sided: j is half the band count rounded up, and k climbs to
								// j-1 and then falls. At resolution 5, j is 3 and k is 0, 1, 2, 1,
								// 0, so colors go color1, middle, color2, middle, color1. At
								// resolution 4, k is 0, 1, 1, 0.
								j = ( resolution + 1 ) / 2;
								k = ( i < j ? i : resolution - 1 - i );
								if( j == 1 )
									color.CopyFrom( color2 );
								else {
									color.x = color1.x + ( color2.x - color1.x ) /
									          ( j - 1 ) * k;
									color.y = color1.y + ( color2.y - color1.y ) /
									          ( j - 1 ) * k;
									color.z = color1.z + ( color2.z - color1.z ) /
									          ( j - 1 ) * k;
								}
								break;

							default :
								GlgGlobal.ErrorHandler( "Invalid default case.", true );
						}
					}

					GlgXScreen.scChangeColor( screen, color, 1., shape );
					DrawXformedPolygon( screen, xform1.matrix, 4, true );
				}

				/* Fill the right part. */
				if( ( int ) ( end_x ) <= ( int ) ( box1.p2.x ) ) {
					GlgGlobal.FillPtArray[0].x = end_x;
					GlgGlobal.FillPtArray[1].x = end_x;
					GlgGlobal.FillPtArray[2].x = ( int ) ( box1.p2.x ) + 5;
					GlgGlobal.FillPtArray[3].x = ( int ) ( box1.p2.x ) + 5;

					GlgXScreen.scChangeColor( screen, ( grad_type == 2 || grad_type == 3 ) ?
					                          color2 : color1, 1., shape );
					DrawXformedPolygon( screen, xform1.matrix, 4, true );
				}

				break;
			}
			case 6:	/* conical gradient */
			case 7:
			{
				/* Draw the gradient as a fan of triangular sectors around the
				   gradient center. */
				double r, s, angle, dangle, rad, center_x, center_y;

				// After the swap, color1 for type 7 and color2 for type 6 are both the gradient
				// color attribute, so a low-resolution conical fill always uses that color.
				if( resolution < 6 ) {
					/* Fill with one color for low resolution. */
					GlgXScreen.scChangeColor( screen,
					                          grad_type % 2 != 0 ? color1 : color2,
					                          1., shape );
					GlgXDraw.FillBox( screen, shape );

					return null;
				}

				// With length below 1 the sectors sweep less than a full turn, and this base fill
				// shows in the uncovered part.
				if( length < 1 ) {
					/* Fill the shape with color1 first. */
					GlgXScreen.scChangeColor( screen, color1, 1., shape );
					GlgXDraw.FillBox( screen, shape );
				}

				center_point1.x = box.p1.x + ( box.p2.x - box.p1.x ) * x_factor;
				center_point1.y = box.p1.y + ( box.p2.y - box.p1.y ) * ( 1. - y_factor );
				// The radius is 1.3 times the flat distance between the box corners, so sectors
				// reach past the box from any center inside it.
				r = 1.3 * GlgUtil.GetFlatPointDistance( box.p1, box.p2 );

				// A center outside the box also takes 1.3 times its distance to each of the two
				// corners, keeping the larger value.
				if( !( ( center_point1.x >= box.p1.x ) &&
				       ( center_point1.x <= box.p2.x ) &&
				       ( center_point1.y >= box.p1.y ) &&
				       ( center_point1.y <= box.p2.y ) ) ) {
					/* The center is outside the box: extend the radius to reach
					   the box corners. */
					s = 1.3 * GlgUtil.GetFlatPointDistance( center_point1,
					                                        box.p1 );
					r = ( ( r > s ) ? r : s );
					s = 1.3 * GlgUtil.GetFlatPointDistance( center_point1,
					                                        box.p2 );
					r = ( ( r > s ) ? r : s );
				}

				// Vertex 0 of every sector is the center, rounded down: truncation for
				// non-negative values, floor for negative ones.
				GlgGlobal.FillPtArrayX[0] = ( int ) ( center_point1.x >=
				                                      0. ? ( int ) ( center_point1.x ) :
				                                      Math.floor( center_point1.x ) );
				GlgGlobal.FillPtArrayY[0] = ( int ) ( center_point1.y >=
				                                      0. ? ( int ) ( center_point1.y ) :
				                                      Math.floor( center_point1.y ) );

				// The sweep is centered on the angle: it starts at direction - 180 * length and
				// each sector spans 360 * length / resolution degrees. Example: direction 90,
				// length 1 and resolution 36 start at -90 with 10-degree sectors.
				angle = direction - 360. * length / 2.;
				dangle = 360. * length / resolution;

				for( i = 0; i < resolution; i++ ) {
					// For a full circle the first sector starts 5 degrees early so it overlaps the
					// last one. Degrees are converted to radians and negated before cos and sin.
					rad = -( ( angle + dangle * i +
					           ( ( ( i == 0 ) && ( length == 1. ) ) ? -5 : 0 ) ) /
					         180. * Math.PI );
					center_x = center_point1.x + r * Math.cos( rad );
					center_y = center_point1.y + r * Math.sin( rad );


					GlgGlobal.FillPtArrayX[1] = ( int ) ( center_x >= 0. ? ( int ) ( center_x )
					                                      : Math.floor( center_x ) );
					GlgGlobal.FillPtArrayY[1] = ( int ) ( center_y >= 0. ? ( int ) ( center_y )
					                                      : Math.floor( center_y ) );

					/* Overlap the next segment by 5 degrees to close the gaps. */
					rad = -( ( angle + dangle * ( i + 1 ) + ( ( i != resolution - 1 ) ? 5 : 0 ) ) /
					         180. * Math.PI );
					center_x = center_point1.x + r * Math.cos( rad );
					center_y = center_point1.y + r * Math.sin( rad );

					GlgGlobal.FillPtArrayX[2] = ( int ) ( center_x >= 0. ? ( int ) ( center_x )
					                                      : Math.floor( center_x ) );
					GlgGlobal.FillPtArrayY[2] = ( int ) ( center_y >= 0. ? ( int ) ( center_y )
					                                      : Math.floor( center_y ) );

					// The same rising and falling k as the two-sided linear case, so colors run
					// color1 to color2 and back around the fan.
					j = ( resolution + 1 ) / 2;

					k = i < j ? i : resolution - 1 - i;

					if( j == 1 )
						color.CopyFrom( color2 );
					else {
						color.x = color1.x + ( color2.x - color1.x ) / ( j - 1 ) * k;
						color.y = color1.y + ( color2.y - color1.y ) / ( j - 1 ) * k;
						color.z = color1.z + ( color2.z - color1.z ) / ( j - 1 ) * k;
					}

					/* Fill the segment. */
					GlgXScreen.scChangeColor( screen, color, 1., shape );
					GlgXDraw.DrawPolygon( screen, GlgGlobal.FillPtArrayX,
					                      GlgGlobal.FillPtArrayY, 3, true );
				}

				break;
			}
			case 8:			/* Circular gradient */
			case 9:
			{
				double r, radius;

				/* Fill the shape box with starting color1. */
				GlgXScreen.scChangeColor( screen, color1, 1., shape );
				// The box is filled with color1 first, so it stays color1 wherever the circles do
				// not reach.
				GlgXDraw.FillBox( screen, shape );

				if( resolution <= 0 ) {
					break;
				}

				// r is half the box diagonal scaled by length: a 300 by 400 box has diagonal 500,
				// so r is 250, or 200 at length 0.8.
				r = Math.sqrt( ( box.p2.x - box.p1.x ) * ( box.p2.x - box.p1.x ) +
				               ( box.p2.y - box.p1.y ) * ( box.p2.y - box.p1.y ) ) / 2.;
				/* Scale by length ratio. */
				r *= length;

				/* Limit resolution by radius. */
				if( r / resolution < 1. )
					resolution = ( int ) r;

				/* Get the center of gradient in flat shape box. */
				center_point1.x = box.p1.x + ( box.p2.x - box.p1.x ) * x_factor;
				center_point1.y = box.p1.y + ( box.p2.y - box.p1.y ) * ( 1. - y_factor );

				// Circles are drawn from the largest down, so each smaller circle paints over the
				// middle of the one before it.
				for( i = resolution - 1; i >= 0; i-- ) {
					/* Draw circles starting with the greatest radius, moving
					   from color1 towards color2 with each smaller circle. */
					radius = r / resolution * ( i + 1 );
					box1.p1.x = center_point1.x - radius;
					box1.p1.y = center_point1.y - radius;
					box1.p2.x = center_point1.x + radius;
					box1.p2.y = center_point1.y + radius;

					/* Check if circle intersects the shape box. */
					if( !( ( box1.p1.x <= box.p2.x ) &&
					       ( box1.p2.x >= box.p1.x ) &&
					       ( box1.p1.y <= box.p2.y ) &&
					       ( box1.p2.y >= box.p1.y ) ) )
						continue;

					if( resolution == 1 ) {
						color.CopyFrom( color2 );
					}
					else {
						// Ring i is color1 when i is resolution-1 (outermost) and color2 when i is
						// 0 (innermost).
						color.x = color2.x + ( color1.x - color2.x ) /
						          ( resolution - 1 ) * i;
						color.y = color2.y + ( color1.y - color2.y ) /
						          ( resolution - 1 ) * i;
						color.z = color2.z + ( color1.z - color2.z ) /
						          ( resolution - 1 ) * i;
					}

					GlgXScreen.scChangeColor( screen, color, 1., shape );
					GlgXDraw.FillCircle( screen, center_point1, radius );
				}
				break;
			}
		}

		return null;
	}

	/**
	 * Fills with the current paint. Polygons use GlgXDraw's point buffers with shape_dim as the
	 * point count, so those buffers must already hold the polygon's screen points. Markers use
	 * shape_code (99 circle, 100 diamond, otherwise a square) at size shape_dim with its origin at
	 * shape_x, shape_y. Text fills nothing, and only_box or any other type fills the box.
	 */
	static void FillObject( GlgObject screen, GlgObject shape,
	                        boolean only_box, int shape_x, int shape_y, int shape_dim, int shape_code )
	{
		if( !only_box )
			switch( shape.type ) {
				case 8 :	/* polygon */
					( (GlgScreen) screen ).drawable.fillPolygon( GlgXDraw.x_points_buf,
					        GlgXDraw.y_points_buf, shape_dim );

					return;	/* done */

				case 14 :	/* marker */
					switch( shape_code ) {
						case 99 :	/* circle */
							GlgXDraw.DrawCircle( screen, shape_x, shape_y, shape_dim, true );
							break;
						case 100 :	/* diamond */
							GlgXDraw.DrawDiamond( screen, shape_x + shape_dim / 2,
							                      shape_y + shape_dim / 2, shape_dim, shape_dim, true );
							break;
						default :
							GlgXDraw.DrawRect( screen, shape_x, shape_y, shape_dim, shape_dim, true );
					}
					return;	/* done */

				case 15 :	/* text */
					return;
			}

		GlgXDraw.FillBox( screen, shape );
	}

	/**
	 * Writes into box the axis-aligned bounds of the object after transformation by matrix: every
	 * vertex for a polygon, otherwise the four x/y corners of the object's box. A polygon with no
	 * points leaves box unchanged.
	 */
	static void GOobGetXformedBox( GlgObject object, GlgObject matrix,
	        GlgCube box )
	{
		GlgObject pt_array, obj;
		boolean first_time = true;

		if( object.type == 8 ) {	/* polygon */
			int i, size;

			pt_array = ( ( GlgPolygon ) object ).pt_array;

			size = ( ( GlgDynArray ) pt_array ).size;
			for( i = 0; i < size; i++ ) {
				obj = ( GlgObject ) ( ( GlgDynArray ) pt_array ).array[i];
				( ( GlgMatrix ) matrix ).mtTransformGPoint(
				    ( ( GlgGDataPoint ) obj ).xf_value, out_point );

				// The first point sets both corners so later comparisons start from a real value.
				if( first_time ) {
					first_time = false;
					box.p1.x = out_point.x;
					box.p1.y = out_point.y;
					box.p1.z = out_point.z;
					box.p2.x = out_point.x;
					box.p2.y = out_point.y;
					box.p2.z = out_point.z;
				}
				else {
					if( out_point.x < box.p1.x )
						box.p1.x = out_point.x;
					if( out_point.y < box.p1.y )
						box.p1.y = out_point.y;
					if( out_point.z < box.p1.z )
						box.p1.z = out_point.z;
					if( out_point.x > box.p2.x )
						box.p2.x = out_point.x;
					if( out_point.y > box.p2.y )
						box.p2.y = out_point.y;
					if( out_point.z > box.p2.z )
						box.p2.z = out_point.z;
				}
			}
		}
		else {
			GlgCube obj_box;

			obj_box = ( ( GlgDrawable ) object ).box;

			/* p1.x,  p1.y */
			in_point.x = obj_box.p1.x;
			in_point.y = obj_box.p1.y;
			in_point.z = obj_box.p1.z;

			( ( GlgMatrix ) matrix ).mtTransformGPoint( in_point, out_point );
			box.p1.x = out_point.x;
			box.p1.y = out_point.y;
			box.p1.z = out_point.z;
			box.p2.x = out_point.x;
			box.p2.y = out_point.y;
			box.p2.z = out_point.z;

			/* p2.x,  p1.y */
			in_point.x = obj_box.p2.x;
			in_point.y = obj_box.p1.y;
			in_point.z = obj_box.p1.z;

			( ( GlgMatrix ) matrix ).mtTransformGPoint( in_point, out_point );
			if( out_point.x < box.p1.x )
				box.p1.x = out_point.x;
			if( out_point.y < box.p1.y )
				box.p1.y = out_point.y;
			if( out_point.z < box.p1.z )
				box.p1.z = out_point.z;
			if( out_point.x > box.p2.x )
				box.p2.x = out_point.x;
			if( out_point.y > box.p2.y )
				box.p2.y = out_point.y;
			if( out_point.z > box.p2.z )
				box.p2.z = out_point.z;

			/* p1.x,  p2.y */
			in_point.x = obj_box.p1.x;
			in_point.y = obj_box.p2.y;
			in_point.z = obj_box.p2.z;

			( ( GlgMatrix ) matrix ).mtTransformGPoint( in_point, out_point );
			if( out_point.x < box.p1.x )
				box.p1.x = out_point.x;
			if( out_point.y < box.p1.y )
				box.p1.y = out_point.y;
			if( out_point.z < box.p1.z )
				box.p1.z = out_point.z;
			if( out_point.x > box.p2.x )
				box.p2.x = out_point.x;
			if( out_point.y > box.p2.y )
				box.p2.y = out_point.y;
			if( out_point.z > box.p2.z )
				box.p2.z = out_point.z;

			/* p2.x,  p2.y */
			in_point.x = obj_box.p2.x;
			in_point.y = obj_box.p2.y;
			in_point.z = obj_box.p2.z;

			( ( GlgMatrix ) matrix ).mtTransformGPoint( in_point, out_point );
			if( out_point.x < box.p1.x )
				box.p1.x = out_point.x;
			if( out_point.y < box.p1.y )
				box.p1.y = out_point.y;
			if( out_point.z < box.p1.z )
				box.p1.z = out_point.z;
			if( out_point.x > box.p2.x )
				box.p2.x = out_point.x;
			if( out_point.y > box.p2.y )
				box.p2.y = out_point.y;
			if( out_point.z > box.p2.z )
				box.p2.z = out_point.z;
		}
	}

	/**
	 * Transforms the box's four corners, in order (p1.x, p1.y), (p2.x, p1.y), (p2.x, p2.y), (p1.x,
	 * p2.y), and rounds them down into entries 0 to 3 of FillPtArrayX/Y. This keeps a closed
	 * quadrilateral even under rotation, ready for SetPathToPoints or PSClipPolygon with a count
	 * of 4.
	 */
	static void XformBoxToPolygon( GlgCube box, GlgObject matrix ) {
		in_point.x = box.p1.x;
		in_point.y = box.p1.y;
		in_point.z = box.p1.z;
		( ( GlgMatrix ) matrix ).mtTransformGPoint( in_point, out_point );

		GlgGlobal.FillPtArrayX[0] = ( int ) ( out_point.x >= 0. ? ( int ) ( out_point.x ) :
		                                      Math.floor( out_point.x ) );
		GlgGlobal.FillPtArrayY[0] = ( int ) ( out_point.y >= 0. ? ( int ) ( out_point.y ) :
		                                      Math.floor( out_point.y ) );

		in_point.x = box.p2.x;
		in_point.y = box.p1.y;
		in_point.z = box.p1.z;
		( ( GlgMatrix ) matrix ).mtTransformGPoint( in_point, out_point );

		GlgGlobal.FillPtArrayX[1] = ( int ) ( out_point.x >= 0. ? ( int ) ( out_point.x ) :
		                                      Math.floor( out_point.x ) );
		GlgGlobal.FillPtArrayY[1] = ( int ) ( out_point.y >= 0. ? ( int ) ( out_point.y ) :
		                                      Math.floor( out_point.y ) );

		in_point.x = box.p2.x;
		in_point.y = box.p2.y;
		in_point.z = box.p2.z;
		( ( GlgMatrix ) matrix ).mtTransformGPoint( in_point, out_point );

		GlgGlobal.FillPtArrayX[2] = ( int ) ( out_point.x >= 0. ? ( int ) ( out_point.x ) :
		                                      Math.floor( out_point.x ) );
		GlgGlobal.FillPtArrayY[2] = ( int ) ( out_point.y >= 0. ? ( int ) ( out_point.y ) :
		                                      Math.floor( out_point.y ) );

		in_point.x = box.p1.x;
		in_point.y = box.p2.y;
		in_point.z = box.p2.z;
		( ( GlgMatrix ) matrix ).mtTransformGPoint( in_point, out_point );

		GlgGlobal.FillPtArrayX[3] = ( int ) ( out_point.x >= 0. ? ( int ) ( out_point.x ) :
		                                      Math.floor( out_point.x ) );
		GlgGlobal.FillPtArrayY[3] = ( int ) ( out_point.y >= 0. ? ( int ) ( out_point.y ) :
		                                      Math.floor( out_point.y ) );
	}

	/**
	 * For Java2D the current clip is saved for ResetClip and the screen path is created or emptied
	 * for DrawClip. PostScript saves the graphics state instead.
	 */
	static void InitClip( GlgObject screen, GlgObject object,
	                      boolean single_clip )
	{
		switch( ( ( GlgScreen ) screen ).stream_type ) {
			case 0 :
			case 1 :
				( ( GlgScreen ) screen ).saved_clip = ( ( GlgScreen ) screen ).drawable.getClip();
				if( ( ( GlgScreen ) screen ).path == null )
					( ( GlgScreen ) screen ).path = new GeneralPath();
				else
					( ( GlgScreen ) screen ).path.reset();
				break;
			case 2 :	/* PostScript */
				GlgPostScript.PSSave( ( ( GlgScreen ) screen ).ps_stream );
				break;
			default :
				GlgGlobal.ErrorHandler( "Invalid default case.", true );
		}
	}

	/**
	 * Appends the shape's outline to the screen path started by InitClip. Parameter meaning
	 * depends on the type: polygons use the point arrays and pt_count; markers use pt_count as the
	 * size and start as the marker code; text uses text[start .. start+len] placed at shape_x,
	 * shape_y. PostScript appends nothing here.
	 */
	static void DrawClip( GlgObject screen, GlgObject shape,
	                      int[] pt_array_x, int[] pt_array_y, int pt_count,
	                      int shape_x, int shape_y,
	                      char[] text, int start, int len )
	{
		switch( ( ( GlgScreen ) screen ).stream_type ) {
			case 0 :
			case 1 :
				switch( shape.type ) {
					case 8 :	/* polygon */
						SetPathToPoints( ( ( GlgScreen ) screen ).path, pt_array_x, pt_array_y, pt_count );
						break;
					case 14 :	/* marker */
						switch( start ) {
							case 99 :	/* circle */
								if( shape_circle == null )
									shape_circle = new Ellipse2D.Double();
								// The circle is centered on shape_x, shape_y with diameter
								// pt_count; for size 7 the left edge is shape_x - 3.
								shape_circle.x = ( shape_x - pt_count / 2 );
								shape_circle.y = ( shape_y - pt_count / 2 );
								shape_circle.width = pt_count;
								shape_circle.height = pt_count;
								( (GlgScreen) screen ).path.append( shape_circle.getPathIterator( null ), false );
								break;
							case 100 :	/* diamond */
								// Half-diagonal (size - 1) / 2: a size-9 diamond reaches 4 units
								// from the center in each direction.
								int dx = ( pt_count - 1 ) / 2, dy = dx;
								( (GlgScreen) screen ).path.moveTo( shape_x - dx, shape_y );
								( (GlgScreen) screen ).path.lineTo( shape_x, shape_y + dy );
								( (GlgScreen) screen ).path.lineTo( shape_x + dx, shape_y );
								( (GlgScreen) screen ).path.lineTo( shape_x, shape_y - dy );
								( (GlgScreen) screen ).path.closePath();
								break;
							default :
								if( shape_rect == null )
									shape_rect = new Rectangle();
								shape_rect.x = ( shape_x - pt_count / 2 );
								shape_rect.y = ( shape_y - pt_count / 2 );
								shape_rect.width = pt_count;
								shape_rect.height = pt_count;
								( (GlgScreen) screen ).path.append( shape_rect, false );
						}
						break;
					case 15 :	/* text */
						if( GOglFontRenderer == null ) {
							GOglFontRenderer = new FontRenderContext( null, false, false );
							GOglAffineTransform = new AffineTransform();
						}
						GlgObject font_attr, font;

						font_attr = ( ( GlgText ) shape ).used_font;
						// A text object with no font used adds no outline.
						if( font_attr == null )
							return;

						// The already loaded font is used when present; otherwise the font
						// attribute is loaded for this screen.
						font = ( ( GlgFont ) font_attr ).real_font != null ?
						       ( ( GlgFont ) font_attr ).real_font :
						       GlgXText.foLoad( font_attr, screen );

						Font font_object = ( ( GlgFont ) font ).font_object;

						TextLayout textLayout = null;
						try {
							// Bad start or len values are reported through the error handler.
							textLayout = new TextLayout( new String( text, start, len ),
							                             font_object, GOglFontRenderer );
						}
						catch( StringIndexOutOfBoundsException e ) {
							GlgGlobal.ErrorHandler(
							    "Invalid string indexing creating TextLayout", true );
						}

						AffineTransform affineTransform = GOglAffineTransform;
						// The outline is translated so the layout origin, the left end of the
						// baseline, sits at shape_x, shape_y.
						affineTransform.setToTranslation( shape_x, shape_y );

						Shape shape1 = textLayout.getOutline( affineTransform );

						( (GlgScreen) screen ).path.append( shape1, false );
						break;
					default :
						GlgGlobal.ErrorHandler( "Invalid default case.", true );
				}
				break;
			case 2 :	/* PostScript */
				break;
			default :
				GlgGlobal.ErrorHandler( "Invalid default case.", true );
		}
	}

	/**
	 * Clips to the path built by DrawClip. When the fill amount is below 1, the Java2D clip is
	 * first narrowed to the outline and then to a strip covering that fraction of the shape along
	 * the fill direction, so the final clip is the previous clip, the outline and the strip
	 * combined.
	 */
	static void SetClipToObject( GlgObject screen, GlgObject object )
	{
		double fill_amount;
		GlgCube box;
		GlgRenderingAttr rendering_attr;

		rendering_attr = ( GlgRenderingAttr ) ( (GlgDrawable) object ).extensions;

		fill_amount = ( ( GlgDDataPoint ) ( rendering_attr.fill_amount_obj ) ).xf_value;

		if( fill_amount < 1. ) {

			// Negative amounts are clamped to 0. Example: box1 x from 100 to 300 at fill 0.25 ends
			// the strip at 150.
			fill_amount = fill_amount > 0. ? fill_amount : 0.;

			box = ( (GlgDrawable) object ).box;

			double direction;
			GlgObject grad_data_obj;

			direction = ( ( GlgDDataPoint ) ( rendering_attr.fill_direction_obj ) ).xf_value;

			grad_data_obj = ( ( GlgDataPoint ) ( ( GlgXform ) GlgGlobal.grad_xform ).obj1 ).data_obj;

			( ( GlgGDataValue ) grad_data_obj ).value.x = ( box.p1.x + box.p2.x ) / 2.;
			( ( GlgGDataValue ) grad_data_obj ).value.y = ( box.p1.y + box.p2.y ) / 2.;
			GlgMessage.msChange( grad_data_obj );

			grad_data_obj = ( ( GlgDataPoint ) ( ( GlgXform ) GlgGlobal.grad_xform ).obj2 ).data_obj;
			( ( GlgDDataValue ) grad_data_obj ).value = direction;
			GlgMessage.msChange( grad_data_obj );
			GlgUtil.SetupObject( GlgGlobal.grad_xform );

			/* Get the element's transformed box. */
			GOobGetXformedBox( object, ( (GlgXform) GlgGlobal.grad_xform ).matrix, box1 );
			/* Clip the fill amount from the left edge towards right. Fill
			   amount is a ratio determining the clipped portion.  */
			box1.p2.x = box1.p1.x + ( box1.p2.x - box1.p1.x ) * fill_amount;

			// The strip is widened by one unit on the left, top and bottom, but not on the right,
			// which is the fill edge.
			box1.p1.x -= 1.;
			box1.p1.y -= 1.;
			box1.p2.y += 1.;

			/* Form a polygon of the clipped area. */
			grad_data_obj = ( ( GlgDataPoint ) ( ( GlgXform ) GlgGlobal.grad_xform ).obj2 ).data_obj;
			( ( GlgDDataValue ) grad_data_obj ).value = -direction;
			GlgMessage.msChange( grad_data_obj );
			GlgUtil.SetupObject( GlgGlobal.grad_xform );

			XformBoxToPolygon( box1, ( (GlgXform) GlgGlobal.grad_xform ).matrix );

			switch( ( ( GlgScreen ) screen ).stream_type ) {
				case 0 :
				case 1 :
					( (Graphics2D) ( ( (GlgScreen) screen ).drawable ) ).clip( ( (GlgScreen) screen ).path );
					( (GlgScreen) screen ).path.reset();
					SetPathToPoints( ( (GlgScreen) screen ).path,
					                 GlgGlobal.FillPtArrayX, GlgGlobal.FillPtArrayY, 4 );
					break;

				case 2 :	/* PostScript */
					if( object.type == 15 )	/* text */
						GlgPostScript.PSSetClipToObject( ( (GlgScreen) screen ).ps_stream, object );
					GlgPostScript.PSClipPolygon( ( (GlgScreen) screen ).ps_stream,
					                             GlgGlobal.FillPtArrayX, GlgGlobal.FillPtArrayY, 4 );

					break;
				default :
					GlgGlobal.ErrorHandler( "Invalid default case.", true );
			}
		}

		// Applies the path: the outline when the fill is full, otherwise the strip.
		switch( ( ( GlgScreen ) screen ).stream_type ) {
			case 0 :
			case 1 :
				( (Graphics2D) ( ( (GlgScreen) screen ).drawable ) ).clip( ( (GlgScreen) screen ).path );
				break;
			case 2 :	/* PostScript */
				GlgPostScript.PSSetClipToObject( ( (GlgScreen) screen ).ps_stream, object );
				break;
			default :
				GlgGlobal.ErrorHandler( "Invalid default case.", true );
		}

	}

	/**
	 * Restores the clip saved by InitClip and empties the path, or for PostScript restores the
	 * state saved by PSSave.
	 */
	static void ResetClip( GlgObject screen, boolean single_clip ) {
		switch( ( ( GlgScreen ) screen ).stream_type ) {
			case 0 :
			case 1 :
				( (GlgScreen) screen ).drawable.setClip( ( (GlgScreen) screen ).saved_clip );
				( (GlgScreen) screen ).path.reset();
				break;
			case 2 :	/* PostScript */
				GlgPostScript.PSRestore( ( ( GlgScreen ) screen ).ps_stream );
				break;
			default :
				GlgGlobal.ErrorHandler( "Invalid default case.", true );
		}
	}

	/**
	 * Appends a closed subpath without clearing the path; a count of zero or less adds nothing.
	 */
	static void SetPathToPoints( GeneralPath drawable,
	                             int pt_array_x[], int pt_array_y[], int pt_count )
	{
		if( pt_count <= 0 )
			return;

		drawable.moveTo( pt_array_x[0], pt_array_y[0] );

		for( int i = 1; i < pt_count; i++ )
			drawable.lineTo( pt_array_x[i], pt_array_y[i] );
		drawable.closePath();
	}

	/**
	 * Takes pt_count points from GlgGlobal.FillPtArray, transforms them through matrix into
	 * FillPtArray1 when matrix is not null, rounds each down into FillPtArrayX/Y, and draws them,
	 * passing closed through to DrawPolygon.
	 */
	static void DrawXformedPolygon( GlgObject screen, GlgObject matrix,
	        int pt_count, boolean closed )
	{
		int i;

		for( i = 0; i < pt_count; i++ ) {
			if( matrix == null ) {
				GlgGlobal.FillPtArrayX[i] = ( int ) ( GlgGlobal.FillPtArray[i].x >=
				                                      0. ? ( int ) ( GlgGlobal.FillPtArray[i].x ) :
				                                      Math.floor( GlgGlobal.FillPtArray[i].x ) );
				GlgGlobal.FillPtArrayY[i] = ( int ) ( GlgGlobal.FillPtArray[i].y >=
				                                      0. ? ( int ) ( GlgGlobal.FillPtArray[i].y ) :
				                                      Math.floor( GlgGlobal.FillPtArray[i].y ) );
			}
			else {
				( (GlgMatrix) matrix ).mtTransformGPoint(
				    GlgGlobal.FillPtArray[i], GlgGlobal.FillPtArray1[i] );
				GlgGlobal.FillPtArrayX[i] = ( int ) ( GlgGlobal.FillPtArray1[i].x >=
				                                      0. ? ( int ) ( GlgGlobal.FillPtArray1[i].x ) :
				                                      Math.floor( GlgGlobal.FillPtArray1[i].x ) );
				GlgGlobal.FillPtArrayY[i] = ( int ) ( GlgGlobal.FillPtArray1[i].y >=
				                                      0. ? ( int ) ( GlgGlobal.FillPtArray1[i].y ) :
				                                      Math.floor( GlgGlobal.FillPtArray1[i].y ) );
			}
		}

		GlgXDraw.DrawPolygon( screen, GlgGlobal.FillPtArrayX, GlgGlobal.FillPtArrayY, pt_count, closed );
	}
}
