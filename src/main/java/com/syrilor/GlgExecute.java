/*
 * Applies one attribute operation, chosen by op, to a GlgObject. Op 1 validates and stores a value
 * passed in data, op 2 copies the current value of another data object into the attribute, and ops
 * 3, 4 and 5 swap the data object held by the attribute's data point. When dcFlag is 1, containers
 * of type 9 and 10 are walked element by element, and a nonzero subattr redirects the call to the
 * attribute's own data object; both do this by recursion with nestLevel raised by one. When the
 * target is set up (hi_setup), changes are bracketed by GlgHUtil partial reset and setup calls
 * against the parent, and changed value objects are reported through GlgMessage.msChange.
 */
package com.syrilor;

class GlgExecute {

    /**
     * The target receives the operation, and parent is used for the setup calls; it is looked up
     * when null and the target is set up. clone_type is passed to obCloneTop whenever
     * object-valued data or a transform is copied. nestLevel counts recursion depth, and a
     * container is itself processed only when nestLevel is nonzero. Validation failures are
     * reported through GlgGlobal.ErrorHandler, and most of them end the call with nothing changed.
     */
    static void ExecuteAttrOp( GlgObject target, GlgObject parent, Object data, int attr,
                               int op, int dcFlag, int clone_type, int subattr, int nestLevel )
    {
        // Set by the op 1 branches that write a value, so that a single partial setup runs after
        // the attribute switch instead of one in each branch.
        boolean attr_changed = false;
        GlgObject dp_obj = null, object, tmp_obj, data_obj;
        GlgObject new_dp_obj = null;
        boolean active;
        // Set to the target, or to the global selected object, when the change touches
        // GlgGlobal.selected_object.
        GlgObject clone_dp_obj = null;
        Object clone_data;

        // Captured once and used throughout: partial reset and setup calls are made only while the
        // target is set up.
        active = target.hi_setup;

        // A target that is not set up, or one of type 2, gets a null parent. Otherwise a missing
        // parent is fetched with obGetParent so that the later obPartialSetup calls have one.
        if ( !active || target.type == 2 )
            parent = null;
        else if ( parent == null )
            parent = GlgHUtil.obGetParent( target );

        // With dcFlag 1, a type 10 target (cast to GlgList) or a type 9 target (cast to
        // GlgDynArray) is treated as a container, and the operation is pushed down to its elements
        // instead of its own attributes.
        if ( dcFlag == 1 &&
             ( target.type == 9 ||
               target.type == 10 ) ) {
            // A top-level call (nestLevel 0) on a container touches only its elements. A container
            // reached by recursion first gets the operation on itself: the call uses dcFlag 2,
            // which fails the dcFlag == 1 test and so skips this branch, and only then are its
            // elements walked.
            if ( nestLevel != 0 )
                ExecuteAttrOp( target, parent, data, attr, op, 2,
                               clone_type, subattr, nestLevel+1 );

            // Resets the iteration cursor before the loop. A list restarts at its start position,
            // while the array starts at -1 because the pre-increment below makes the first index
            // read 0.
            if ( target.type == 10 )
                ((GlgList)target).current_index =
                    ((GlgList)target).start;
            else
                ((GlgDynArray)target).current_index = -1;

            // The element count is read once, so the loop runs exactly size times.
            int size =
                target.type == 10 ? ((GlgList)target).size :
                ((GlgDynArray)target).size;

            for ( int ii = 0; ii < size; ii++ )
            {
                object = null;
                // Lists advance their own cursor through lsGetElemSetNext, and arrays advance
                // current_index by one before indexing. For a 3-element array the indexes read are
                // 0, 1 and 2.
                if ( target.type == 10 )
                    object = (GlgObject)((GlgList)target).lsGetElemSetNext();
                else
                    object = (GlgObject)((GlgDynArray)target).array[++(((GlgDynArray)target).current_index)];

                // Null elements are skipped. Each element is called with the container as its
                // parent and the same dcFlag, so nested containers are walked as well.
                if ( object != null )
                    ExecuteAttrOp( object, target, data, attr, op, dcFlag,
                                   clone_type, subattr, nestLevel+1 );
            }
            // The container's own attributes are not processed past this point. Past this branch,
            // an attr of 20 or more that obHasSpecAttribute says the target lacks ends the call
            // silently, unless op is 4 and the target is of type 2.
            return;
        }
        else if ( attr >= 20 &&
                  !GlgAttribute.obHasSpecAttribute( target, attr, 0 ) &&
                  ( op != 4 || target.type != 2 ) )
            return;

        // A nonzero subattr means the operation is aimed at an attribute of the object held in
        // attr, not at attr itself.
        if ( subattr != 0 ) {
            // Of the subattr values of 20 or more, only 220 is forwarded; every other one ends the
            // call with no error.
            if ( subattr >= 20 &&
                 subattr != 220 ) return;

            // A missing attribute data point ends the call silently.
            dp_obj = GlgAttribute.obGetAttributeDP( target, attr, 1 );
            if ( dp_obj == null ) return;

            GlgObject sub_target = null;
            // For a type 3 data point the call goes to the data object it holds; a type 4 object
            // is used directly. Any other type is reported as an error and leaves sub_target null.
            switch ( dp_obj.type ) {
                case 3:
                    sub_target = ((GlgDataPoint)dp_obj).data_obj;
                    break;

                case 4:
                    sub_target = dp_obj;
                    break;

                default:
                    GlgGlobal.ErrorHandler( "Invalid default case.", true );
            }

            // The recursive call passes 0 as its subattr, so it cannot redirect again, and it
            // passes the data point as the parent for setup.
            ExecuteAttrOp( sub_target, dp_obj, data, subattr, op, dcFlag, clone_type, 0, nestLevel+1 );
            return;
        }

        // Each op case casts data to the class it expects (GlgDDataValue for numbers,
        // GlgSDataValue for strings, GlgGDataValue for geometry, or a GlgObject), so the caller
        // must pass matching data.
        switch ( op ) {
            case 1:
                switch ( attr ) {
                    case 7:
                        // Accepts only 0, 1 or 2 and stores it as a byte. For example, 2.0 is
                        // stored as 2, while 1.5 is reported and ends the call.
                        double display_mode = ((GlgDDataValue)data).value;
                        if ( ( display_mode == 0.0 ||
                               display_mode == 1.0 ||
                               display_mode == 2.0 ) ) {
                            target.is_not_selectable = (byte)display_mode;
                            break;
                        }
                        else {
                            GlgGlobal.ErrorHandler( "Invalid value.", false );
                            return;
                        }
                    case 8:
                        double attr_state = ( (GlgDDataValue) data ).value;
                        // Only 0, 1, 2 and 4 are accepted; 3.0, for instance, is rejected before
                        // the type check.
                        if ( attr_state != 0.0 &&
                             attr_state != 1.0 &&
                             attr_state != 2.0 &&
                             attr_state != 4.0 )
                        {
                            GlgGlobal.ErrorHandler( "Invalid value.", false );
                            return;
                        }

                        // Only a type 2 target stores the state. Other types report an error and
                        // then fall out of the switch, so nothing is stored.
                        switch( target.type )
                        {
                            case 2:
                                target.attrState = (byte)attr_state;
                                break;

                            default:
                                GlgGlobal.ErrorHandler( "Can't set this attribute for non-data object.",
                                                        true );
                        }
                        break;

                    case 1:
                        String name = ( (GlgSDataValue) data ).value;

                        // An empty string is treated the same as null, so "" clears the name.
                        if ( name != null && name.length() == 0 )
                            name = null;

                        // A rename from one non-null name to another is done in place. Any change
                        // to or from null first calls obDeleteResources; for example, setting ""
                        // on a named object deletes the resources and then clears the name.
                        if ( target.name != null && name != null )
                            target.name = name;
                        else
                        {
                            target.obDeleteResources();
                            target.name = name;
                        }
                        break;

                    case 4:
                    case 5:
                        double mode = ( (GlgDDataValue) data).value;
                        // Only 0 and 1 are accepted. obDeleteResources runs before the new mode is
                        // stored, in the same way as a name change to or from null.
                        if ( mode == 1.0 || mode == 0.0 )
                        {
                            target.obDeleteResources();
                            // The third argument is 3 when a double is passed here, matching the
                            // other numeric writes below.
                            GlgAttribute.obSetAttribute( target, attr, 3, mode );
                        }
                        else
                        {
                            GlgGlobal.ErrorHandler( "Invalid value.", false );
                            return;
                        }
                        break;

                    case 164:
                        // Attribute 164 also clears storeFlag, then continues with the file-name
                        // handling shared with 131 and 163.
                        target.storeFlag = false;
                        // *** FALL THROUGH ***

                    case 131:
                    case 163:
                        String file_name = ( (GlgSDataValue) data ).value;

                        // An empty file name is normalized to null before it is stored, with 2 as
                        // the form for a string argument.
                        if ( file_name != null && file_name.length() == 0 )
                            file_name = null;

                        GlgAttribute.obSetAttribute( target, attr, 2, file_name );
                        break;

                    case 18:
                        // Only exactly 0.0 or 1.0 is accepted; values such as 0.5 end the call.
                        double bool_value = ( (GlgDDataValue) data ).value;
                        if ( bool_value != 1.0 && bool_value != 0.0 )
                        {
                            GlgGlobal.ErrorHandler( "Invalid value.", false );
                            return;
                        }
                        GlgAttribute.obSetAttribute( target, attr, 3, bool_value );
                        break;

                    case 21:
                        // When the viewport is set up, the current handler gets a soft reset
                        // before it is replaced.
                        if ( ( (GlgViewport)target ).handler != null && active )
                            ( (GlgViewport)target ).handler.obSoftResetLong( false );

                        GlgFunction function;
                        // Both null data and an empty or null handler name leave the viewport with
                        // no handler.
                        if ( data == null )
                            function = null;
                        else
                        {
                            String handler_name = ( (GlgSDataValue) data ).value;
                            if ( handler_name != null && handler_name.length() != 0 )
                                function = new GlgFunction( handler_name, null, null );
                            else
                                function = null;
                        }

                        ( (GlgViewport)target ).handler = function;

                        // Only a new non-null handler on an active target is set up, with the
                        // viewport as its parent.
                        if ( function != null && active )
                            GlgHUtil.obPartialSetup( ( (GlgViewport)target ).handler, target );
                        break;

                    case 97:
                    case 98:
                    case 182:
                    case 183:
                    case 196:
                    case 221:

                        clone_data = data;

                        boolean clone_data_flag = true;

                        // Each attribute expects one object type in data. A null data value passes
                        // every check and is stored as null, which clears the attribute.
                        switch ( attr )
                        {
                            case 97:
                                if ( clone_data != null &&
                                     ( (GlgObject)clone_data ).type != 22 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid colortable object.", true );
                                    return;
                                }
                                break;
                            case 98:
                                if ( clone_data != null &&
                                     ( (GlgObject)clone_data ).type != 16 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid fonttable object.", false );
                                    return;
                                }
                                break;
                            case 182:
                                if ( clone_data != null &&
                                     ( (GlgObject)clone_data ).type != 32 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid rendering object.", false );
                                    return;
                                }
                                break;
                            case 183:
                                if ( clone_data != null &&
                                     ( (GlgObject)clone_data ).type != 33 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid box_attr object.", false );
                                    return;
                                }
                                break;
                            case 196:
                                if ( clone_data != null &&
                                     ( (GlgObject)clone_data ).type != 34 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid light object.", false );
                                    return;
                                }
                                break;
                            case 221:
                                if ( clone_data != null &&
                                     ( (GlgObject)clone_data ).type != 1 )
                                    GlgGlobal.ErrorHandler( "Invalid reference object.", false );
                                break;
                            default:
                                GlgGlobal.ErrorHandler( "Invalid default case.", true );
                        }

                        // While the target is active it is partly reset before the object is
                        // swapped and set up again afterward, so setup sees the new object.
                        if ( active )
                            GlgHUtil.obPartialResetLong( target, false );

                        // The parent is kept in tmp_obj for the setup call after the store.
                        tmp_obj = parent;

                        // clone_data_flag is true on every path here, so non-null data is always
                        // replaced by the result of obCloneTop with the caller's clone_type before
                        // it is stored.
                        if ( clone_data_flag )
                            clone_data = clone_data == null ? null :
                                ( (GlgObject)clone_data ).obCloneTop( clone_type, null );

                        // The object form of obSetAttribute (third argument 1) receives the cloned
                        // object or null.
                        GlgAttribute.obSetAttribute( target, attr, 1, clone_data );

                        if ( active )
                            GlgHUtil.obPartialSetup( target, tmp_obj );

                        break;

                    case 6:
                    case 23:
                    case 24:
                    case 30:
                    case 34:
                    case 35:
                    case 36:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                    case 47:
                    case 48:
                    case 49:
                    case 51:
                    case 52:
                    case 53:
                    case 57:
                    case 59:
                    case 68:
                    case 69:
                    case 75:
                    case 77:
                    case 78:
                    case 79:
                    case 90:
                    case 92:
                    case 93:
                    case 94:
                    case 95:
                    case 96:
                    case 99:
                    case 101:
                    case 108:
                    case 110:
                    case 118:
                    case 119:
                    case 121:
                    case 122:
                    case 123:
                    case 124:
                    case 127:
                    case 137:
                    case 156:
                    case 158:
                    case 168:
                    case 169:
                    case 171:
                    case 172:
                    case 175:
                    case 176:
                    case 177:
                    case 180:
                    case 181:
                    case 206:
                    case 207:
                    case 210:
                    case 214:
                    case 215:
                    case 218:
                    case 219:
                    case 224:
                    case 225:
                    case 243:

                        // The attribute's data point is fetched, and its data_obj is the value
                        // object that receives the new double.
                        dp_obj = (GlgObject)GlgAttribute.obGetAttributeGen( target, attr, 1, true );
                        object = ( (GlgDataPoint) dp_obj ).data_obj;

                        // Values are range-checked only if the attribute has no transformation.
                        boolean pointer_attr = ( object.xform==null );
                        // The new value is read once and checked per attribute below. Every check
                        // is skipped when the value object has a transform.
                        double value = ( (GlgDDataValue) data ).value;

                        // Attributes not listed in this switch fall to the default rule, which
                        // rejects negative values.
                        switch ( attr )
                        {
                            // These attributes accept any double with no check.
                            case 6:
                            case 47:
                            case 48:
                            case 49:
                            case 137:
                            case 168:
                            case 176:
                            case 180:
                            case 219:
                            case 224:
                            case 225:
                                break;

                            // The range 0 to 255 is inclusive: 255.0 is accepted and 255.5 is
                            // rejected.
                            case 23:
                                if ( pointer_attr &&
                                     ( value < 0.0 || value > 255.0 ) )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 30:

                                // Only 1, 2 and 3 are accepted, so 0.0 is rejected here.
                                if ( pointer_attr &&
                                     ( value != 2.0 &&
                                       value != 1.0 &&
                                       value != 3.0 ) )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 34:

                                // Only 0, 1 and 2 are accepted.
                                if ( pointer_attr &&
                                     ( value != 1.0 && value != 0.0 && value != 2.0 ) )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 41:
                            case 68:

                                // Only the whole values 0 through 3 are accepted.
                                if ( pointer_attr &&
                                     ( value != 0.0 && value != 1.0 &&
                                       value != 2.0 && value != 3.0 ) )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 42:

                                // The value is truncated to an int and split into nibbles: the low
                                // nibble must be at most 2 and the high nibble at most 0x20. For
                                // example, 18 (0x12) passes, 35 (0x23) fails on the low nibble,
                                // and 48 (0x30) fails on the high nibble.
                                if ( pointer_attr &&
                                     ( ( (int)value & 0x0F ) > 2 ||
                                       ( (int)value & 0xF0 ) > 0x20 ) )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 51:
                            case 52:
                            case 53:

                                // The test uses the truncated int, so 0.9 becomes 0 and is
                                // rejected, while 1.2 becomes 1 and is accepted.
                                if ( pointer_attr &&
                                     ( (int)value <= 0 ) )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 57:
                            case 156:
                                // Only exactly 0 or 1 is accepted.
                                if ( pointer_attr &&
                                     ( value != 0.0 && value != 1.0 ) )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 59:
                            case 169:
                            case 171:
                            case 118:
                            case 119:
                                // The comparison is on the double, so 0.999 is rejected and 1.0 is
                                // accepted.
                                if ( pointer_attr &&
                                     ( value < 1.0 ) )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 69:

                                // Only the whole values 1 through 6 are accepted; 0 and 7 are
                                // rejected.
                                if ( pointer_attr &&
                                     ( value != 1.0 && value != 6.0 &&
                                       value != 5.0 && value != 4.0 &&
                                       value != 3.0 && value != 2.0 ) )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 75:
                            case 99:
                            case 101:
                            case 122:
                            case 123:
                            case 127:

                                // These flags accept only 0 or 1.
                                if ( pointer_attr &&
                                     ( value != 1.0 && value != 0.0 ) )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 90:
                            case 158:

                                // Only 0, 1 and 2 are accepted.
                                if ( pointer_attr &&
                                     ( value != 0.0 && value != 1.0 && value != 2.0 ) )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 92:
                            case 110:

                                // Zero is allowed; only negative values are rejected.
                                if ( pointer_attr && value < 0.0 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 94:
                                // Only 2 and 3 are accepted.
                                if ( pointer_attr && value != 3.0 && value != 2.0 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 121:
                                // Only exact zero is rejected, so negative values pass this check.
                                if ( pointer_attr && value == 0.0 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 172:
                                // Accepted values are 0 and 2 through 9; 1 is rejected.
                                if ( pointer_attr &&
                                     value != 0.0 && value != 2.0 && value != 3.0 &&
                                     value != 4.0 && value != 5.0 && value != 6.0 &&
                                     value != 7.0 && value != 8.0 && value != 9.0 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 177:

                                // This uses the same nibble split as attribute 42 with wider
                                // limits: low nibble up to 5 and high nibble up to 0x30. For
                                // example, 53 (0x35) passes and 64 (0x40) fails.
                                if ( pointer_attr &&
                                     ( ( (int)value & 0x0F ) > 5 ||
                                       ( (int)value & 0xF0 ) > 0x30 ) )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 181:
                                // The closed range 0 to 1: 0.5 is accepted and 1.01 is rejected.
                                if ( pointer_attr &&
                                     ( value < 0.0 || value > 1.0 ) )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 207:
                            case 218:
                                // Only 1 and 2 are accepted.
                                if ( pointer_attr &&
                                     ( value != 1.0 && value != 2.0 ) )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            default:
                                // Covers the listed attributes that have no rule of their own,
                                // such as 24 or 35, which only need to be non-negative.
                                if ( pointer_attr && value < 0.0 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;
                        }

                        ( (GlgDDataValue) object ).value = value;

                        // The value object is written directly and then reported through msChange.
                        GlgMessage.msChange( object );

                        if ( target == GlgGlobal.selected_object )
                            clone_dp_obj = target;

                        // Setting the flag makes the partial setup after the switch run when the
                        // target is active.
                        attr_changed = true;
                        break;

                    case 10:
                    case 22:
                    case 64:
                    case 65:
                    case 70:
                    case 71:
                    case 72:
                    case 73:
                    case 74:
                    case 87:
                    case 88:
                    case 89:
                    case 100:
                    case 104:
                    case 105:
                    case 106:
                    case 107:
                    case 111:
                    case 112:
                    case 113:
                    case 114:
                    case 115:
                    case 126:
                    case 128:
                    case 135:
                    case 138:
                    case 139:
                    case 147:
                    case 150:
                    case 162:
                    case 167:
                    case 189:
                    case 193:
                    case 194:
                    case 195:
                    case 197:
                    case 200:
                    case 201:
                    case 202:
                    case 203:
                    case 232:
                    case 236:
                    case 237:
                    case 240:
                    case 241:

                        // Unlike the group above, this group is validated whether or not a
                        // transform is present.
                        double attr_value = ( (GlgDDataValue) data ).value;

                        switch ( attr )
                        {
                            case 22:
                                // Only the whole values 1 through 4 are accepted; 0 is rejected.
                                if ( attr_value != 1.0 && attr_value != 2.0 &&
                                     attr_value != 4.0 && attr_value != 3.0 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 64:
                                // Only the whole values 0 through 4 are accepted.
                                if ( attr_value != 1.0 && attr_value != 2.0 &&
                                     attr_value != 0.0 && attr_value != 3.0 &&
                                     attr_value != 4.0 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 70:
                            case 106:
                            case 237:
                                // Only the whole values 0 through 3 are accepted.
                                if ( attr_value != 0.0 && attr_value != 1.0 &&
                                     attr_value != 2.0 && attr_value != 3.0 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            // These accept any value.
                            case 88:
                            case 197:
                            case 200:
                            case 201:
                            case 236:
                                break;

                            case 126:
                                // Any non-negative value is accepted, including fractions.
                                if ( attr_value < 0.0 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 128:
                                // The value is truncated first, so 2.9 becomes 2 and passes, and
                                // -0.5 becomes 0 and passes, while 3.0 is rejected.
                                if ( (int)attr_value < 0 || (int)attr_value > 2 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 135:
                                // A half-open range: 29.9 passes and 30.0 is rejected.
                                if ( attr_value < 0.0 || attr_value >= 30.0 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 139:
                                // Truncation toward zero turns -2.9 into -2, which passes; -3.0 is
                                // rejected.
                                if ( (int)attr_value < -2 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 150:
                                // Only 1 and 2 are accepted.
                                if ( attr_value != 1.0 && attr_value != 2.0 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 194:
                            case 195:
                                // Truncation makes 0.5 count as 0, so it is rejected. Compare 202
                                // and 203 below, which accept 0.5.
                                if ( (int)attr_value <= 0 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 202:
                            case 203:
                                // A plain comparison on the double: any positive value, including
                                // 0.5, passes.
                                if ( attr_value <= 0.0 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 232:
                                // Only 0, 1 and 2 are accepted.
                                if ( attr_value != 0.0 && attr_value != 1.0 && attr_value != 2.0 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            case 240:
                                // The value 15 is accepted only on a type 8 target; 0, 1 and 2 are
                                // accepted on any target.
                                if ( !( ( attr_value == 15.0 && target.type == 8 ) ||
                                        attr_value == 0.0 ||
                                        attr_value == 1.0 ||
                                        attr_value == 2.0 ) )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;

                            default:
                                // Covers the listed attributes without their own rule, such as 10,
                                // 65 and 71, which accept only 0 or 1.
                                if ( attr_value != 1.0 && attr_value != 0.0 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid value.", false );
                                    return;
                                }
                                break;
                        }

                        // Side effects that must happen before the general store below.
                        switch ( attr )
                        {
                            case 22:
                            case 74:
                            case 104:
                            case 106:
                            case 150:
                                // There is no break, so after recording the selected object these
                                // attributes go on to the partial reset of the next group.
                                if ( target == GlgGlobal.selected_object )
                                    clone_dp_obj = target;
                            case 64:
                            case 87:
                            case 88:
                            case 89:
                            case 100:
                            case 111:
                            case 114:
                            case 115:
                            case 128:
                            case 135:
                            case 138:
                            case 189:
                            case 237:
                                // Only the reset happens here. The matching obPartialSetup runs
                                // after the op switch, because attr_changed is set below.
                                if ( active )
                                    GlgHUtil.obPartialResetLong( target, false );
                                break;

                            case 70:
                            case 71:
                            case 72:
                            case 73:
                            case 105:
                            case 107:
                            case 162:
                                // These attributes skip the reset. Instead the target is reported
                                // through msChange and marked dirty, with di_created cleared.
                                if ( target == GlgGlobal.selected_object )
                                    clone_dp_obj = target;
                                GlgMessage.msChange( target );
                                target.dirty = true;
                                target.di_created = false;
                                break;

                            case 113:
                                // Attribute 113 is written here, before handler_disabled is read
                                // for the sensitivity call, and it is written again by the general
                                // store below.
                                GlgAttribute.obSetAttribute( target, attr,
                                                             3, attr_value );

                                // Only a type 13 target (a GlgViewport) is valid. Sensitivity is
                                // changed only when the viewport is set up and has a handler, and
                                // it is set to the opposite of handler_disabled.
                                if ( target.type != 13 )
                                {
                                    GlgGlobal.ErrorHandler( "Invalid object type for HandlerDisabled attr.", true );
                                }
                                else if ( target.hi_setup &&
                                          ( (GlgViewport)target ).handler != null )
                                    GlgAWT.SetObjectSensitivity( target, !( (GlgViewport)target ).handler_disabled );

                                break;

                            case 139:
                                // Attribute 139 is reported through msChange. If the target is set
                                // up, the whole viewport is marked: for type 11 through its
                                // viewport field, and for type 13 the target itself.
                                GlgMessage.msChange( target );
                                if ( target.hi_setup )
                                {
                                    if ( target.type == 11 )
                                        ( (GlgViewport)((GlgViewported)target).viewport ).vpMarkWholeVP( false );
                                    else if ( target.type == 13 )
                                        ( (GlgViewport)target ).vpMarkWholeVP( false );
                                }
                                break;
                        }

                        // Every attribute in this group that passed validation is stored in its
                        // numeric form.
                        GlgAttribute.obSetAttribute( target, attr, 3, attr_value );

                        attr_changed = true;

                        switch ( attr )
                        {
                            // Attributes 194 and 195 need the screen transform redone, and this
                            // runs after the store above.
                            case 194:
                            case 195:
                                if ( target.hi_setup )
                                {
                                    GlgObject screen;
                                    // Type 11 is used as the screen itself, and a type 13 viewport
                                    // supplies its screen field. Any other type leaves the switch
                                    // without a rebuild.
                                    if ( target.type == 11 )
                                        screen = target;
                                    else if ( target.type == 13 )
                                        screen = ( (GlgViewport)target ).screen;
                                    else
                                        break;

                                    ( (GlgScreen)screen ).scXfSetup();
                                    // The rebuilt screen transform is reported so that listeners
                                    // see the change.
                                    GlgMessage.msChange( ( (GlgScreen)screen ).xform );
                                }
                                break;
                        }
                        break;

                    case 60:
                    case 61:
                    case 62:
                    case 63:
                    case 116:
                    case 117:
                    case 143:
                    case 159:
                    case 160:
                    case 231:

                        // The value is copied into the existing data object held by the
                        // attribute's data point, so that object itself is kept.
                        dp_obj = GlgAttribute.obGetAttributeDP( target, attr, 1 );
                        data_obj = ( (GlgDataPoint) dp_obj ).data_obj;

                        // Dispatches on the kind of value object: 1 is copied as a string, 2 as a
                        // double, and 3 through CopyFrom into the existing GlgGDataValue value.
                        // The data argument must be of the same class.
                        switch ( ( (GlgDataValue) data_obj ).type )
                        {
                            case 1:
                                ( (GlgSDataValue) data_obj ).value =
                                    ( (GlgSDataValue) data ).value;
                                break;
                            case 2:
                                ( (GlgDDataValue) data_obj ).value =
                                    ( (GlgDDataValue) data ).value;
                                break;
                            case 3:
                                ( (GlgGDataValue) data_obj ).value.CopyFrom(
                                    ( (GlgGDataValue) data ).value );
                                break;
                            default:
                                GlgGlobal.ErrorHandler( "Invalid default case.", true );
                        }

                        GlgMessage.msChange( data_obj );
                        // Unlike the other branches, the selected object is recorded here whatever
                        // the target is.
                        clone_dp_obj = GlgGlobal.selected_object;
                        attr_changed = true;
                        break;

                    case 66:

                        // The target is cast to GlgHistory, and the value is written into the data
                        // object behind its entry_point_obj.
                        data_obj = ( (GlgDataPoint)((GlgHistory) target).entry_point_obj ).data_obj;

                        // There is no default case, so another value type is left unchanged, but
                        // msChange below is still called.
                        switch ( ( (GlgDataValue) data_obj ).type )
                        {
                            case 1:
                                ( (GlgSDataValue) data_obj ).value =
                                    ( (GlgSDataValue) data ).value;
                                break;
                            case 2:
                                ( (GlgDDataValue) data_obj ).value =
                                    ( (GlgDDataValue) data ).value;
                                break;
                            case 3:
                                ( (GlgGDataValue) data_obj ).value.CopyFrom(
                                    ( (GlgGDataValue) data ).value );
                        }

                        // attr_changed is not set, so no partial setup follows this write.
                        GlgMessage.msChange( data_obj );
                        break;

                    case 80:
                    case 81:
                    case 82:

                        dp_obj = (GlgObject)GlgAttribute.obGetAttributeGen( target, attr, 1, true );
                        object = ( (GlgDataPoint) dp_obj ).data_obj;

                        // Only a double value object is accepted. Any other type is reported, and
                        // the value is neither written nor reported through msChange.
                        switch ( ( (GlgDataValue) object ).type )
                        {
                            case 2:
                                ( (GlgDDataValue) object ).value =
                                    ( (GlgDDataValue) data ).value;
                                GlgMessage.msChange( object );
                                break;
                            default:
                                GlgGlobal.ErrorHandler( "Invalid type of the attribute object.", false );
                        }
                        break;

                    case 38:

                        // The text is read before the type check. A target other than type 15
                        // (GlgText) ends the call silently.
                        String text = ( (GlgSDataValue) data ).value;

                        if ( target.type != 15 )
                            return;

                        // The string goes into the data object behind the text's text_data_obj
                        // data point.
                        object = ( (GlgDataPoint)((GlgText)target).text_data_obj ).data_obj;

                        if ( target == GlgGlobal.selected_object )
                            clone_dp_obj = target;

                        ( (GlgSDataValue) object ).value = text;

                        GlgMessage.msChange( object );
                        attr_changed = true;

                        break;

                    case 178:
                    case 184:
                    case 238:
                        // These three attributes record the selected object and then fall through
                        // to the shared geometry copy.
                        if ( target == GlgGlobal.selected_object )
                            clone_dp_obj = target;
                        // *** FALL THROUGH ***

                    case 31:
                    case 32:
                    case 33:
                    case 91:
                    case 109:
                    case 173:
                    case 174:
                    case 179:
                    case 185:
                    case 208:
                    case 209:
                    case 233:
                    case 234:
                    case 235:

                        // The attribute's value object must be a GlgGDataValue, and data must be
                        // one too. CopyFrom writes into the existing value object.
                        dp_obj = (GlgObject)GlgAttribute.obGetAttributeGen( target, attr, 1, true );
                        data_obj = ( (GlgDataPoint) dp_obj ).data_obj;

                        ( (GlgGDataValue) data_obj ).value.CopyFrom(
                            ( (GlgGDataValue) data ).value );

                        GlgMessage.msChange( data_obj );

                        attr_changed = true;
                        break;

                    case 102:
                    case 103:
                    case 151:
                    case 157:
                    case 186:
                    case 187:
                    case 188:
                    case 211:
                    case 212:
                    case 213:
                    case 228:

                        // The string is stored directly into the attribute's value object and
                        // reported. attr_changed stays false, so no partial setup runs.
                        String color_table_name =
                            ( (GlgSDataValue) data ).value;

                        dp_obj = (GlgObject)GlgAttribute.obGetAttributeGen( target, attr, 1, true );
                        ( (GlgSDataValue) ( (GlgDataPoint) dp_obj ).data_obj ).value = color_table_name;
                        GlgMessage.msChange( ( (GlgDataPoint) dp_obj ).data_obj );
                        break;

                    case 67:
                    case 125:

                        // While the target is active, it is reset before the string attribute
                        // changes and set up again with the parent afterward.
                        if ( active )
                        {
                            GlgHUtil.obPartialResetLong( target, false );
                        }

                        GlgAttribute.obSetAttribute( target, attr, 2, ( (GlgSDataValue)data ).value );

                        if ( active )
                        {
                            GlgHUtil.obPartialSetup( target, parent );
                        }
                        break;

                    case 220:
                        // Only a type 2 target can take a tag. Others report an error and leave
                        // the switch; since attr_changed is false, nothing more happens.
                        if ( target.type != 2 )
                        {
                            GlgGlobal.ErrorHandler( "Can't set data tag on non-data object.", false );
                            break;
                        }

                        String tag = ( (GlgSDataValue) data ).value;

                        // An empty tag counts as null, so "" removes the tag.
                        if ( tag != null && tag.length() == 0 ) tag = null;

                        // Replacing one non-null tag with another is done in place. Adding,
                        // removing or clearing a tag calls obFlushParentTags first; for example, a
                        // null tag changing to "A" flushes and then stores "A".
                        if ( ((GlgDataValue)target).tag != null &&
                             tag != null )
                            ( (GlgDataValue) target ).tag = tag;
                        else
                        {
                            target.obFlushParentTags( false );
                            ( (GlgDataValue) target ).tag = tag;
                        }
                        break;

                    default:
                        GlgGlobal.ErrorHandler( "Invalid default case.", true );
                }

                // The single setup for every op 1 branch that set attr_changed. It needs an active
                // target and uses the parent resolved at the top.
                if ( attr_changed && active )
                    GlgHUtil.obPartialSetup( target, parent );

                break;

            case 2:
                // Op 2 copies a value. The source may be a type 3 data point, whose data_obj is
                // then used, or a value object used directly.
                GlgObject dp_obj_tmp = (GlgObject)data;
                if ( ( (GlgObject) data ).type == 3 )
                    object = ( (GlgDataPoint) data ).data_obj;
                else
                    object = (GlgObject)data;

                // The target attribute is resolved the same way, down to its value object.
                dp_obj = GlgAttribute.obGetAttributeDP( target, attr, 1 );
                if ( dp_obj.type == 3 )
                    dp_obj = ((GlgDataPoint)dp_obj).data_obj;

                // The kinds of the two sides must match. Otherwise the call ends with nothing
                // copied.
                if ( ( (GlgDataValue) dp_obj ).type !=
                     ( dp_obj_tmp instanceof GlgDataPoint ? ( (GlgDataPoint) dp_obj_tmp ).type :
                       ( ( (GlgDataValue) dp_obj_tmp ).type ) ) )
                {
                    GlgGlobal.ErrorHandler( "Attribute type mismatch.", false );
                    return;
                }

                // If the source has a transform and is set up, its transformed xf_value is copied;
                // otherwise its raw value is copied. Geometry values are copied with CopyFrom into
                // the existing target object.
                switch ( ( (GlgDataValue) dp_obj ).type )
                {
                    case 1:
                        if ( object.xform != null && object.hi_setup )
                            ( (GlgSDataValue) dp_obj ).value =
                                ( (GlgSDataValue) object ).xf_value;
                        else
                            ( (GlgSDataValue) dp_obj ).value =
                                ( (GlgSDataValue) object ).value;
                        break;
                    case 2:
                        if ( object.xform != null && object.hi_setup )
                            ( (GlgDDataValue) dp_obj ).value =
                                ( (GlgDDataValue) object ).xf_value;
                        else
                            ( (GlgDDataValue) dp_obj ).value =
                                ( (GlgDDataValue) object ).value;
                        break;
                    case 3:
                        if ( object.xform != null && object.hi_setup )
                            ( (GlgGDataValue) dp_obj ).value.CopyFrom(
                                ( (GlgGDataValue) object ).xf_value );
                        else
                            ( (GlgGDataValue) dp_obj ).value.CopyFrom(
                                ( (GlgGDataValue) object ).value );
                        break;
                    default:
                        break;
                }
                // The changed value object is reported, even when its kind matched no case.
                GlgMessage.msChange( dp_obj );
                break;

            // Ops 3, 4 and 5 replace the value object held by the attribute's data point.
            case 3:
            case 4:
            case 5:

                dp_obj = GlgAttribute.obGetAttributeDP( target, attr, 1 );

                switch ( op )
                {
                    case 3:
                    case 4:
                        // Ops 3 and 4 take the replacement from data. A type 3 data point passed
                        // as data is unwrapped to its data_obj.
                        new_dp_obj = (GlgObject)data;
                        if ( new_dp_obj.type == 3 )
                            new_dp_obj = ( (GlgDataPoint) new_dp_obj ).data_obj;
                        break;

                    case 5:
                        // Op 5 builds the replacement by cloning the attribute's current value
                        // object.
                        data_obj = null;
                        if ( dp_obj.type == 3 )
                            data_obj = ( (GlgDataPoint) dp_obj ).data_obj;
                        else
                            data_obj = dp_obj;
                        GlgObject xform = data_obj.xform;
                        // The transform is detached before cloning, so the clone made with type 2
                        // does not include it.
                        data_obj.xform = null;

                        new_dp_obj = data_obj == null ?
                            null :
                            data_obj.obCloneTop( 2, null );

                        // The transform is cloned separately with the caller's clone_type and
                        // attached to the new value object.
                        if ( xform != null )
                            new_dp_obj.xform =
                                xform == null ? null :
                                xform.obCloneTop( clone_type, null );

                        // The original transform is put back on the current value object, so that
                        // object keeps it.
                        if ( xform != null )
                            data_obj.xform = xform;
                        break;

                    default:
                        GlgGlobal.ErrorHandler( "Invalid default case.", true );
                }

                // The set-up state is captured before the swap; it decides whether the old object
                // is reset and the new one set up.
                boolean old_active = dp_obj.hi_setup;
                // From here on dp_obj is used as a GlgDataPoint, and object is the value object
                // being replaced.
                object = ( (GlgDataPoint) dp_obj ).data_obj;

                // The old and new value objects must be of the same kind, or the call ends before
                // anything is swapped.
                if ( ( (GlgDataValue) object ).type != ( (GlgDataValue) new_dp_obj ).type )
                {
                    GlgGlobal.ErrorHandler( "Attribute type mismatch.", false );
                    return;
                }

                // An attrState of 3 on the old object is carried over to the new one.
                if ( object.attrState == 3 )
                    new_dp_obj.attrState = 3;

                // Op 4 needs the old object to be set up. Otherwise it is reported and handled as
                // op 3, replacing this attribute only.
                if ( op == 4 && !object.hi_setup )
                {
                    GlgGlobal.ErrorHandler( "No info for this attribute, replacing one attribute only.", false );
                    op = 3;
                }

                if ( target == GlgGlobal.selected_object )
                    clone_dp_obj = target;

                switch ( op )
                {
                    case 4:
                        // ReplaceDV handles the op 4 replacement of the old object. If the data
                        // point already holds the new object afterward, the swap is done;
                        // otherwise control falls into the op 3 path.
                        GlgHUtil.ReplaceDV( object, new_dp_obj, false );

                        if ( ( (GlgDataPoint) dp_obj ).data_obj == new_dp_obj )
                            break;

                    case 3:
                    case 5:
                        // When the data point was set up, the old object is reset from it, the new
                        // object is stored, and that object is set up under the data point, in
                        // that order. Otherwise only the reference is swapped.
                        if ( old_active )
                        {
                            GlgHUtil.obResetFromParent( object, dp_obj );
                            ( (GlgDataPoint) dp_obj ).data_obj = new_dp_obj;
                            GlgHUtil.obPartialSetup( new_dp_obj, dp_obj );
                        }
                        else
                            ( (GlgDataPoint) dp_obj ).data_obj = new_dp_obj;

                        // A data point in attrState 5 moves to 6 after ops 3 and 4; op 5 leaves it
                        // at 5.
                        if ( dp_obj.attrState == 5 && op != 5 )
                            dp_obj.attrState = 6;
                        break;

                    default:
                        GlgGlobal.ErrorHandler( "Invalid default case.", true );
                }

                switch ( op )
                {
                    case 3:
                    case 4:
                    case 5:
                        // For a type 23 target whose attr 66 was replaced, the whole target is set
                        // up again.
                        if ( target.type == 23 &&
                             attr == 66 )
                            GlgHUtil.obReSetup( target, null, false );
                }
                return;

            default:
                // Any op outside 1 to 5 is reported as an error.
                GlgGlobal.ErrorHandler( "Invalid default case.", true );
        }
    }

}
