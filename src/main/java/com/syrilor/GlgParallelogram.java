package com.syrilor;

/**
 * GlgParallelogram keeps its 4 corner points in a GlgPolygon object.
 * Hidden corners are computed from the other corners.
 */

public class GlgParallelogram extends GlgDrawable implements GlgInterface
{
/*
 Type 1 hides points 1 and 3 and derives them from points 0 and 2.
 Other types hide point 3 only and derive it from points 0, 1 and 2.
*/
    byte type;

    GlgObject polygon_obj;

    /**
     * Scratch array shared by all instances. It is allocated on first use and filled in
     * paDICreate, which holds the class lock so that two objects never interleave writes to it.
     */
    static GlgObject[] point_dv;

    /**
     * Copy constructor used by Clone. It copies the type and clones the polygon when one is
     * present.
     */
    GlgParallelogram( GlgObject orig_ob, GlgMessage m )
    {
        super.type = 19;
        class_level = 3;
        type = ((GlgParallelogram)orig_ob).type;
        polygon_obj = ( ((GlgParallelogram)orig_ob).polygon_obj == null ) ? null :
                         ((GlgParallelogram)orig_ob).polygon_obj.obClone(m);
    }

    GlgParallelogram( GlgMessage gm )
    {
        super.type = 19;
        class_level = 3;
        paReadWrite( gm );
    }

    /**
     * Use the parameterized constructor.
     */
    @Deprecated
    public GlgParallelogram()
    {
        super.type = 19;
        class_level = 3;
        obCreate();
        // Type 0 hides only point 3 (constraint = 3).
        type =  0;
        polygon_obj = new GlgPolygon( 4, null );
        ((GlgDDataValue)((GlgDataPoint)((GlgPolygon)polygon_obj).open_type).
                data_obj).value = 0.0;
        ((GlgDataPoint)((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).array[3]).
            data_obj.constraint = 3;
    }

    /**
     * Creates a GlgParallelogram object.
     * @param p_type Parallelogram type.
     */
    public GlgParallelogram( int p_type )
    {
        super.type = 19;
        class_level = 3;
        obCreate();
        type =  (byte)p_type;
        polygon_obj = new GlgPolygon( 4, null );
        ((GlgDDataValue)((GlgDataPoint)((GlgPolygon)polygon_obj).open_type).
            data_obj).value = 0.0;
        GlgObject pt_array = ((GlgPolygon)polygon_obj).pt_array;
        // Type 1 also hides point 1. Every type hides point 3.
        if ( type ==  1 )
            ((GlgDataPoint)((GlgDynArray)pt_array).array[1]).data_obj.constraint =
                3;

        ((GlgDataPoint)((GlgDynArray)pt_array).array[3]).data_obj.constraint =
                3;
    }

    public GlgObject Clone( GlgMessage m )
    {
        return new GlgParallelogram( this, m );
    }

    /**
     * Handles the type byte first and the polygon second, and that order must match on both sides.
     * For a type 36 message with version below 65, no type byte is read and type becomes 0. Otherwise
     * stream_type sets the direction: 35 writes and any other value reads.
     */
    int paReadWrite( GlgMessage m )
    {
        if ( m.index == 36 &&
             ((GlgSLMessage)m).version < 65 )
            type = 0;
        else
        if ( ((GlgSLMessage)m).stream.stream_type == 35 )
            ((GlgSLMessage)m).stream.WriteByte( type );
        else
            type = ((GlgSLMessage)m).stream.ReadByte();

        if ( ((GlgSLMessage)m).stream.stream_type == 35 )
            ((GlgSLMessage)m).stream.WriteObject( polygon_obj );
        else
            polygon_obj = ((GlgSLMessage)m).stream.ReadObject();

        /* Older data had no hidden points: hide the last point. */
        if ( m.index == 36 &&
             ((GlgSLMessage)m).version < 26 )
            ((GlgDataPoint)((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).array[3]).
                    data_obj.constraint = 3;

        return( 0 );
    }

    int paTraverse( GlgMessage m )
    {
        return( polygon_obj.obSendMessage( m ) );
    }

    /**
     * Visits only points that are not derived: 0, 1 and 2, or only 0 and 2 for type 1. Point 3 is
     * never visited. current_index starts at -1 because the loop pre-increments it.
     */
    int paTraverseCP( GlgMessage m )
    {
        int result = 0;
        GlgObject pt_array = ((GlgPolygon)polygon_obj).pt_array;

        ((GlgDynArray)pt_array).current_index = -1;

        for ( int i = 0; i < 3; i++ )
        {
            GlgObject c_point =
                    (GlgObject) ((GlgDynArray)pt_array).array[++((GlgDynArray)pt_array).current_index];
            if ( i == 1 && type == 1 )
                continue;
            result |= c_point.obSendMessage( m );
        }

        return( result );
    }

    /**
     * di_created records that the derived points have been computed. paChange clears it so that the next
     * setup computes them again.
     */
    int paDISetup( GlgMessage m )
    {
        if ( !di_created )
        {
            paDICreate( m );
            di_created = true;
        }

        polygon_obj.obSendMessage( m );

        return( 0 );
    }

    int paDICreate( GlgMessage m )
    {
        GlgMessage dim = GlgUtil.NewMessage( 6 );

        synchronized( GlgParallelogram.class )
        {
            if ( point_dv == null )
                point_dv = new GlgObject[4];

            GlgObject pt_array = ((GlgPolygon)polygon_obj).pt_array;

            ((GlgDynArray)pt_array).current_index = -1;

            // Only points that are not hidden get the message. For type 1 the case falls through
            // to default, so i == 3 is skipped by either test. Points already flagged setup_valid are not
            // sent the message.
            for ( int i = 0; i < 4;
                  i++ )
            {
                GlgObject dp =
                        (GlgObject) ((GlgDynArray)pt_array).array[++((GlgDynArray)pt_array).current_index];
                GlgObject dv = ((GlgDataPoint)dp).data_obj;
                point_dv[i] = dv;

                switch ( type )
                {
                    case 1:
                        if ( i == 1 || i == 3 )
                            continue;

                    default:
                        if ( i == 3 )
                            continue;
                }

                if ( !dv.setup_valid )
                    dv.obSendMessage( dim );
            }

            // Value_3 is the sum of Value_0+Value_2-Value_1

            if ( type != 1 )
            {
                // This sets value from the other points' xf_value. For example, p0 = (0,0), p1 =
                // (4,0) and p2 = (5,2) give p3 = (1,2). Each component within ±1e-10 is then
                // forced to 0, so 3e-12 becomes 0.0.
                GlgObject value_3 = point_dv[3];

                ((GlgGDataValue)value_3).value.x =
                    ( ((GlgGDataValue)point_dv[1]).xf_value.x + ((GlgGDataValue)point_dv[0]).xf_value.x -
                         ((GlgGDataValue)point_dv[1]).xf_value.x + ((GlgGDataValue)point_dv[2]).xf_value.x -
                              ((GlgGDataValue)point_dv[1]).xf_value.x );
                ((GlgGDataValue)value_3).value.y =
                    ( ((GlgGDataValue)point_dv[1]).xf_value.y + ((GlgGDataValue)point_dv[0]).xf_value.y -
                         ((GlgGDataValue)point_dv[1]).xf_value.y + ((GlgGDataValue)point_dv[2]).xf_value.y -
                              ((GlgGDataValue)point_dv[1]).xf_value.y );
                ((GlgGDataValue)value_3).value.z =
                    ( ((GlgGDataValue)point_dv[1]).xf_value.z + ((GlgGDataValue)point_dv[0]).xf_value.z -
                         ((GlgGDataValue)point_dv[1]).xf_value.z + ((GlgGDataValue)point_dv[2]).xf_value.z -
                              ((GlgGDataValue)point_dv[1]).xf_value.z );

                /* Normalize to 0 zero values that may have been produced by rounding error. */

                if ( ((GlgGDataValue)value_3).value.x < 1e-10 &&
                     ((GlgGDataValue)value_3).value.x > -1e-10 )
                    ((GlgGDataValue)value_3).value.x = 0.0;

                if ( ((GlgGDataValue)value_3).value.y < 1e-10 &&
                     ((GlgGDataValue)value_3).value.y > -1e-10 )
                    ((GlgGDataValue)value_3).value.y = 0.0;

                if ( ((GlgGDataValue)value_3).value.z < 1e-10 &&
                     ((GlgGDataValue)value_3).value.z > -1e-10 )
                    ((GlgGDataValue)value_3).value.z = 0.0;

                if ( value_3.setup_valid )
                    value_3.obChangeUntilGen( null, this );

            } else
            {    /* type 1: points 1 and 3 take their coordinates from points 0 and 2. */
                ((GlgGDataValue)point_dv[1]).value.x = ((GlgGDataValue)point_dv[0]).xf_value.x;
                ((GlgGDataValue)point_dv[1]).value.y = ((GlgGDataValue)point_dv[2]).xf_value.y;
                ((GlgGDataValue)point_dv[1]).value.z = ((GlgGDataValue)point_dv[2]).xf_value.z;

                ((GlgGDataValue)point_dv[3]).value.x = ((GlgGDataValue)point_dv[2]).xf_value.x;
                ((GlgGDataValue)point_dv[3]).value.y = ((GlgGDataValue)point_dv[0]).xf_value.y;
                ((GlgGDataValue)point_dv[3]).value.z = ((GlgGDataValue)point_dv[0]).xf_value.z;

                /* Normalize to 0 zero values that may have been produced by rounding error. */

                if ( ((GlgGDataValue)point_dv[1]).value.x < 1e-10 &&
                     ((GlgGDataValue)point_dv[1]).value.x > -1e-10 )
                    ((GlgGDataValue)point_dv[1]).value.x = 0.0;

                if ( ((GlgGDataValue)point_dv[1]).value.y < 1e-10 &&
                     ((GlgGDataValue)point_dv[1]).value.y > -1e-10 )
                    ((GlgGDataValue)point_dv[1]).value.y = 0.0;

                if ( ((GlgGDataValue)point_dv[1]).value.z < 1e-10 &&
                     ((GlgGDataValue)point_dv[1]).value.z > -1e-10 )
                    ((GlgGDataValue)point_dv[1]).value.z = 0.0;

                if ( ((GlgGDataValue)point_dv[3]).value.x < 1e-10 &&
                     ((GlgGDataValue)point_dv[3]).value.x > -1e-10 )
                    ((GlgGDataValue)point_dv[3]).value.x = 0.0;

                if ( ((GlgGDataValue)point_dv[3]).value.y < 1e-10 &&
                     ((GlgGDataValue)point_dv[3]).value.y > -1e-10 )
                    ((GlgGDataValue)point_dv[3]).value.y = 0.0;

                if ( ((GlgGDataValue)point_dv[3]).value.z < 1e-10 &&
                     ((GlgGDataValue)point_dv[3]).value.z > -1e-10 )
                    ((GlgGDataValue)point_dv[3]).value.z = 0.0;

                // For example, p0 = (0,0,0) and p2 = (4,3,0) give p1 = (0,3,0) and p3 = (4,0,0),
                // which is a rectangle aligned with the x and y axes. Only derived points already
                // flagged setup_valid are passed to obChangeUntilGen.
                if ( point_dv[1].setup_valid )
                    point_dv[1].obChangeUntilGen( null, this );
                if ( point_dv[3].setup_valid )
                    point_dv[3].obChangeUntilGen( null, this );
            }

        }   /* synchronized( GlgParallelogram.class ) */

        GlgUtil.FreeCacheObject( GlgGlobal.message_array[ dim.index ], dim );
        dim.init();

        dim =  null;

        return( 0 );
    }

    /**
     * Reacts only to change messages whose changed_obj is this polygon and whose other_obj is
     * non-null. If the data of any of the four points lacks setup_valid, dirty is set and di_created
     * cleared, so the next paDISetup runs paDICreate again.
     */
    int paChange( GlgMessage m )
    {

        GlgObject pt_array, dp;

        GlgObject po = polygon_obj;

        if ( ((GlgBaseChangeMessage)m).changed_obj != po )
            return( 0 );

        if ( ((GlgBaseChangeMessage)m).other_obj == null )
            return( 0 );

        pt_array = ((GlgPolygon)po).pt_array;

        /* Check all 4 points. */

        ((GlgDynArray)pt_array).current_index = -1;

        for ( int i = 0; i < 4;
              i++ )
        {
            dp = (GlgObject) ((GlgDynArray)pt_array).array[++((GlgDynArray)pt_array).current_index];

            if ( !((GlgDataPoint)dp).data_obj.setup_valid )
            {
                dirty = true;
                di_created = false;
                break;
            }
        }

        return( 0 );
    }

    /**
     * Id 71 returns the polygon itself, and the listed ids are forwarded to the polygon. Any other
     * id reports an error and returns null.
     */
    public Object GetSpecAttribute( int res_id )
    {
        switch ( res_id )
        {
            case 58:
                return( polygon_obj );

            case 30:
            case 32:
            case 33:
            case 35:
            case 36:
            case 65:
            case 171:
            case 172:
            case 173:
            case 174:
            case 175:
            case 176:
            case 177:
            case 178:
            case 179:
            case 180:
            case 181:
            case 182:
            case 234:
            case 238:
            case 240:
            case 449:
            case 453:
                return( ((GlgInterface)polygon_obj).GetSpecAttribute( res_id ) );

            default:
                GlgGlobal.ErrorHandler( "Invalid default case.", true );
        }

        return( null );
    }

    /**
     * Uses the same ids as GetSpecAttribute, and id 71 replaces the polygon reference. An unknown
     * id reports an error and returns false.
     */
    public boolean SetSpecAttribute( int res_id, Object value )
    {
        switch ( res_id )
        {
            case 58:
                polygon_obj = (GlgObject) value;
                return( true );

            case 30:
            case 32:
            case 33:
            case 35:
            case 36:
            case 65:
            case 171:
            case 172:
            case 173:
            case 174:
            case 175:
            case 176:
            case 177:
            case 178:
            case 179:
            case 180:
            case 181:
            case 182:
            case 234:
            case 238:
            case 240:
            case 449:
            case 453:
                return( ((GlgInterface)polygon_obj).SetSpecAttribute( res_id, value ) );

            default:
                GlgGlobal.ErrorHandler( "Invalid default case.", true );
        }

        return( false );
    }

    /**
     * Setup, change and read/write messages are handled here. Traversal messages go to the
     * polygon, except type 24, which visits only the points that are not derived. Unlisted types
     * return 0.
     */
    public int SendMessage( GlgMessage m )
    {
        switch ( m.index )
        {
            case 6:
                return( paDISetup( m ) );

            case 19:
                return( paChange( m ) );

            case 35:
                return( paReadWrite( m ) );

            case 5:
            case 7:
            case 22:
            case 23:
            case 25:
            case 26:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 37:
            case 38:
            case 40:

                return( paTraverse( m ) );

            case 24:

                return( paTraverseCP( m ) );

            case 16:

                return( obAddToDrawList( m ) );

            case 17:

                return( obDeleteFromDrawList( m ) );

            default:
                return( 0 );
        }
    }

}
