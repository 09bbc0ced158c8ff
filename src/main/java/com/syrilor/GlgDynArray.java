/*
 * Growable array of elements that also acts as a container in the message-driven object tree.
 * Elements live in array[0..size), with n_slots allocated; current_index records where the last
 * Add, Delete, Find or FindBy landed. Those methods choose a position by mode code: the end, the
 * start, current_index or an explicit Integer index. Elements of type 1 are handled as objects:
 * they are cloned, receive forwarded messages and feed the cached draw list in first. Values of
 * other types are stored and streamed as plain data. SendMessage routes each message op to a
 * handler. The load constructor and daReadWrite keep one stream order: type byte, increment, size,
 * elements.
 */
package com.syrilor;

public class GlgDynArray extends GlgDrawable implements GlgInterface, GlgBasicContainer

{
 /**
  * Element type code; the public constructor stores codes 0 and 6 as 1.
  */
 byte type;
 /**
  * When set, clones get no elements, saves under op 35 write size 0 without elements, and ops
  * 29-32 skip the elements.
  */
 boolean not_saveable;
 /**
  * Allocated length of array; Add grows it once size reaches it.
  */
 int n_slots;
 /**
  * Minimum growth step; zero becomes 10.
  */
 int increment;
 int size;
 Object[] array;
 /**
  * Cached draw list (a GlgList) built by daBuildDrawList; daHISetup and daReset clear it so it is
  * rebuilt.
  */
 GlgObject first;
 /**
  * Position left by the last Add, Delete, Find or FindBy; mode 3 in those calls starts from here.
  */
 int current_index;

 public GlgDynArray(int type, int n_slots, int increment)

 {
  // Element type: 0 and 6 are stored as 1.
  switch (type)
   {
    case 0:
         this.type = 1;
    	 // Only code 0 rewrites the parameter, so the class_level test below gives 3 for codes 0 and
    	 // 1 but 0 for code 6; daReadWrite saves that case back as code 6.
    	 type = 1;
    	 break;
    case 6:
         this.type = 1;
    	 break;
    default:
         this.type = (byte)type;
   }

  // For example, GlgDynArray(0, 0, 0) yields type 1, 10 slots, increment 10 and class_level 3.
  if (n_slots <= 0) n_slots = 10;
  if (increment == 0) increment = 10;

  // daGetDrawList returns null unless this stays 9.
  super.type = 9;	// dynarray object type

  this.n_slots = n_slots;
  this.increment = increment;

  array = new Object[this.n_slots];

  not_saveable = false;

  if (type == 1)
    	 class_level = 3;
  else
    	 class_level = 0;

  obCreate();
 }

 /**
  * Used by Clone; it keeps capacity, growth step and class level, and a not_saveable source yields
  * an empty copy with the same capacity.
  */
 GlgDynArray(GlgDynArray ary, GlgMessage msg)

 {
  super.type = 9;

  class_level = ary.class_level;

  this.type = ary.type;
  n_slots = ary.n_slots;
  increment = ary.increment;
  not_saveable = ary.not_saveable;

  if (ary.not_saveable)
     size = 0;
  else
     size = ary.size;

  array = new Object[ary.n_slots];

  switch (ary.type)
   {
    case 1:
    	 int i;
    	 // Object elements are cloned one by one with the same message, and null stays null;
    	 // clone_type 4 falls through into default.
    	 if (((GlgCloneMessage)msg).clone_type != 4)
          {
    	   for (i = 0; i < size; i++)
            {
    	     array[i] = ((ary.array[i] == null) ?
    	     	         null : ((GlgObject)ary.array[i]).obClone(msg));
    	    }
           break;
          }
         // Otherwise the elements are shared.
    default:
    	 for (i = 0; i < size; i++)
             array[i] = ary.array[i];
    	 break;
   }
 }

 public GlgObject Clone(GlgMessage msg)

 {
  return new GlgDynArray(this, msg);
 }

 /**
  * Stream constructor: for stream_type 35 it writes, otherwise it reads the type byte, increment,
  * size and elements in that order.
  */
 GlgDynArray(GlgMessage msg)

 {
  super.type = 9;
  GlgStream stream = ((GlgSLMessage)msg).stream;

  if (stream.stream_type == 35)
     stream.WriteByte(type);
  else
     type = stream.ReadByte();

  // Code 6 falls through, becoming type 1 with class_level 0; code 1 gets class_level 3 and any
  // other code gets 0.
  switch (type)
   {
    case 1:
         class_level = 3;
         break;
    case 6:
         type = 1;
    default:
         class_level = 0;
         break;
   }

  if (stream.stream_type == 35)
     stream.WriteInt(increment);
  else
     increment = stream.ReadInt();

  if (stream.stream_type == 35)
     stream.WriteInt(size);
  else
   {
    size = stream.ReadInt();
    // A negative size is reported and treated as empty.
    if (size < 0)
     {
      GlgGlobal.ErrorHandler("Invalid array size for the load op.", true);
      size = 0;
     }
   }

  // Capacity equals the loaded size, so the next Add grows the array; an empty load gets 10 slots.
  n_slots = size;
  if (n_slots == 0) n_slots = 10;

  array = new Object[n_slots];

  if (increment == 0) increment = 10;

  // Only types 1, 2 and 3 can carry elements; any other type with a non-zero size is reported.
  if (size != 0)
    switch (type)
     {
      case 1:
      case 2:
      case 3:

           if (stream.stream_type == 35)
           	 stream.WriteArray(array, size, type);
           else
                 array = stream.ReadArray(array, size, type);
            break;
      default:
            GlgGlobal.ErrorHandler("Invalid data type for the load op.", true);
            break;
     }
 }

 int daReadWrite(GlgMessage msg)

 {
  GlgStream stream = ((GlgSLMessage)msg).stream;

  // An undimensioned object array is saved as code 6 so loading restores class_level 0; on read the
  // byte is consumed and type kept.
  if (msg.index == 35 && type == 1 && class_level == 0)
   {
    if (stream.stream_type == 35)
    	 stream.WriteByte((byte)6);
    else
    	 stream.ReadByte();
   }
  else
   {
    if (stream.stream_type == 35)
           stream.WriteByte(type);
    else
           type = stream.ReadByte();
   }

  // Same field order as the load constructor, so a saved array can be read back either way.
  if (stream.stream_type == 35)
     stream.WriteInt(increment);
  else
     increment = stream.ReadInt();

  // A not_saveable array is written as size 0 with no elements; on read the stored size is
  // consumed and the current contents are kept.
  if (not_saveable && msg.index == 35)
   {
    if (stream.stream_type == 35)
           stream.WriteInt(0);
    else
           stream.ReadInt();
   }
  else
   {
    if (stream.stream_type == 35)
           stream.WriteInt(size);
    else
     {
      size = stream.ReadInt();
      if (size < 0)
       {
        GlgGlobal.ErrorHandler("Invalid array size for the load op.", true);
        size = 0;
       }
     }

    if (stream.stream_type == 35)
         stream.WriteArray(array, size, type);
    else
         array = stream.ReadArray(array, size, type);
   }

  return 0;
 }

 /**
  * Inserts data_slot and returns true. Modes 0 and 1 append, 2 prepends, 3 uses current_index and
  * 4 uses index. For modes 3 and 4, pos 2 inserts after that element and pos 0 or 1 before it.
  */
 public boolean Add(Object data_slot, int mode, int pos, Object index,
              Object elem_list)

 {
  Object[] new_array;
  int new_n_slots = 0;
  int i;
  int in;

  switch (mode)
   {
    case 0:
    case 1:
         in = size;
         break;
    case 2:
         in = 0;
         break;
    case 3:
         in = current_index;
         break;
    case 4:
         in = ((Integer)index).intValue();
         break;
    default:
         GlgGlobal.ErrorHandler("Invalid default case.", true);
         in = 0;
         break;
   }

  switch (mode)
   {
    case 3:
    case 4:

         switch (pos)
          {
           case 0:
           case 1:
            	break;
           case 2:
                in++;
        	break;
           default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
        	break;
          }
         break;
   }

  // A full array grows by the larger of increment and a third of capacity: 30 slots with increment
  // 10 grow to 40, and 60 slots grow to 80.
  if (size == n_slots)
   {
    int inc = (increment > (n_slots / 3)) ? increment : (n_slots / 3);
    new_n_slots = n_slots + inc;
    new_array = new Object[new_n_slots];
   }
  else new_array = array;

  // The prefix is copied only into a new buffer; in place it is already there.
  if (new_array != array) for (i = 0; i < in; i++) new_array[i] = array[i];

  // The tail shifts up starting at the end, so no element is overwritten before it moves.
  if (size - in > 0)
     for (i = size - 1; i >= in; i--)
   	     new_array[i + 1] = array[i];

  new_array[in] = data_slot;

  if (array != new_array)
   {
    array = new_array;
    n_slots = new_n_slots;
   }

  // current_index ends on the inserted element.
  current_index = in;
  size++;

  return true;
 }

 /**
  * With null data_slot, removes the element at the chosen position; modes 0 and 1 pick the last
  * element, 2 the first, 3 current_index and 4 index. With a non-null data_slot, overwrites it
  * instead. Returns true.
  */
 public boolean Delete(Object data_slot, int mode, int pos, Object index,
                 Object elem_list)

 {
  int i;
  int in;

  switch (mode)
   {
    case 0:
    case 1:
         in = size - 1;
         break;
    case 2:
         in = 0;
         break;
    case 3:
         in = current_index;
         break;
    case 4:
         in = ((Integer)index).intValue();
         break;
    default:
	 in = 0;
         GlgGlobal.ErrorHandler("Invalid default case.", true);
         break;
   }

  if (data_slot == null)
   {
    // Remove the element at in.
    size--;

    // Without elem_list the tail shifts down and order is kept; with it, the last element fills
    // the hole. For [a,b,c,d] with index 1 removed, shifting gives [a,c,d] and filling gives
    // [a,d,c].
    if (elem_list == null)
     {
      array[in] = null;
    	 for (i = in; i < size; i++)
    	     array[i] = array[i + 1];
     }
    else if (size == in)
    	     array[in] = null;
    else array[in] = array[size];

    // With pos 0 or 2, current_index stays on the slot now holding the next element; with pos 1 it
    // moves to the previous one.
    switch (pos)
     {
      case 2:
      case 0:
    	   current_index = in;
           break;
      case 1:
           current_index = in - 1;
           break;
      default:
           GlgGlobal.ErrorHandler("Invalid default case.", true);
           break;
     }
   }
  else
   {
    // A non-null data_slot replaces the element in place, and size is unchanged.
    array[in] = data_slot;

    switch (pos)
     {
      case 2:
      case 0:
           current_index = in + 1;
           break;
      case 1:
           current_index = in - 1;
           break;
      default:
     	   GlgGlobal.ErrorHandler("Invalid default case.", true);
    	   break;
     }
   }

  return true;
 }

 public void FlushI(int new_size)
 {
  Flush(new_size);
 }

 /**
  * Shrinking nulls the dropped slots and sets current_index to new_size; growing appends through
  * Add at the end.
  */
 void Flush(int new_size)

 {
  int i;
  int old_size = size;

  if (size == new_size) return;

  if (size > new_size)
   {
    for (i = new_size; i < size; i++) array[i] = null;

    size = new_size;
    current_index = new_size;
   }
  else
   {
    // Grow by appending copies of the last element.
    Object elem;

    if (size == 0) elem = null;
    else
     {
      elem = array[size - 1];
     }

    // An empty array or a null last element appends nulls. Type 1 appends a fresh obCloneTop(2)
    // copy each time, and types 2 and 3 append the same value.
    if (elem == null)
      for (i = 0; i < (new_size - old_size); i++)
     	    Add(null, 0, 0, null, null);
    else
      for (i = 0; i < (new_size - old_size); i++)
       {
        switch (type)
         {
          case 1:
          {
        	 Object new_data_slot = (elem == null) ? null :
                        ((GlgObject)elem).obCloneTop(2, null);
        	 Add(new_data_slot, 0, 0, null, null);
        	 break;
          }
          case 2:
          case 3:
               Add(elem, 0, 0, null, null);
        	   break;
          default:
        	 GlgGlobal.ErrorHandler("Invalid default case.", true);
    	 	 break;
         }
       }
   }
 }

 /**
  * Returns the first match from the chosen start and direction, or null; a match moves
  * current_index to it. Modes 0 and 2 scan forward from 0, mode 1 scans backward from the end, and
  * modes 3 and 4 start at current_index or index.
  */
 public Object Find(Object data_slot, int mode, int pos, Object index, int search_mode)

 {
  int i = 0;
  int in = 0;
  int out = 0;
  int step = 0;
  boolean found = false;

  switch (mode)
   {
    case 0:
    case 2:
         in = 0;
         out = size;
         step = 1;
         break;
    case 1:
         in = size - 1;
         out = -1;
         step = -1;
         break;
    case 3:
         in = current_index;
         break;
    case 4:
         in = ((Integer)index).intValue();
         break;
    default:
         GlgGlobal.ErrorHandler("Invalid default case.", true);
         break;
   }

  switch (mode)
   {
    case 3:
    case 4:

         // A start index outside [0, size) is reported and gives null.
         if (in < 0 || in > (size - 1))
          {
           GlgGlobal.ErrorHandler("Not a valid dynarray index in FIND.", true);
           return null;
          }

         // For modes 3 and 4, pos 0 or 2 scans forward to the end and pos 1 scans backward to 0.
         switch (pos)
          {
           case 0:
           case 2:
                out = size;
                step = 1;
                break;
           case 1:
                out = -1;
                step = -1;
                break;
           default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
                break;
          }
         break;
   }

  // Search mode 0 or 1 compares references; 2 compares object names; 3 compares GetSearchName; 4
  // treats elements as strings; 6 compares tags of data values. In modes 2 to 6, a null data_slot
  // matches a null name.
  switch (search_mode)
   {
    case 0:
    case 1:

    	 for (i = in; i != out; i += step)
          {
           if (array[i] == data_slot)
             {
              found = true;
              break;
             }
          }
         break;
    case 2:

         GlgObject obj;
         String name;

         for (i = in; i != out; i += step)
          {
           obj = (GlgObject)array[i];

           if (obj.type == 3)
            {
             // A data point matches on its own name first; failing that, its data object's name is
             // tried unless is_not_resource is set.
             if (obj.name != null && ((obj.name == null) ? data_slot == null :
                                      obj.name.equals((String)data_slot)))
              {
               found = true;
               break;
              }

             if (obj.is_not_resource) continue;
             obj = ((GlgDataPoint)obj).data_obj;

	    }

           name = obj.name;

           if ((name == null) ? data_slot == null : name.equals((String)data_slot))
            {
             found = true;
             break;
            }
          }
         break;
    case 3:

         for (i = in; i != out; i += step)
          {
           String search_name = ((GlgNameInterface)array[i]).GetSearchName();

           if ((search_name == null) ? data_slot == null :
               search_name.equals((String)data_slot))
           	 {
           	  found = true;
           	  break;
           	 }
          }
         break;
    case 4:

    	 for (i = in; i != out; i += step)
          {
           String full_name = (String)array[i];

           if ((full_name == null) ? data_slot == null :
               full_name.equals((String)data_slot))
    		 {
    		  found = true;
    		  break;
    		 }
          }
         break;
    case 6:

         GlgObject object;

         for (i = in; i != out; i += step)
          {
           object = (GlgObject)array[i];
    	   // Data points are unwrapped to their data object, and only data values (type 2) have a
    	   // tag to compare.
    	   if (object.type == 3)
    		     object = ((GlgDataPoint)object).data_obj;

    	   if (object.type == 2)
    	    {
    		String tag = ((GlgDataValue)object).tag;

    		if ((tag == null) ? data_slot == null : tag.equals((String)data_slot))
    		  {
    	    	  found = true;
    	    	  break;
    		  }
    	    }
          }
         break;
    default:
         GlgGlobal.ErrorHandler("Invalid default case.", true);
         break;
   }

  if (found)
    {
     current_index = i;
     return array[i];
    }
  else return null;
 }

 /**
  * Reads one position directly: an Integer elem_list wins, field 0 or 2 counts from the start and
  * field 1 from the end. For size 5, key_index 1 and field 1, the index is 3; an index out of
  * range throws ArrayIndexOutOfBoundsException.
  */
 public Object FindBy(int key_index, int field, Object elem_list)

 {
  int index;

  if (elem_list != null)
     index = ((Integer)elem_list).intValue();
  else switch (field)
   {
    case 0:
    case 2:
         index = key_index;
         break;
    case 1:
         index = size - key_index - 1;
         break;
    default:
    	 index = 0;
 	 GlgGlobal.ErrorHandler("Invalid default case.", true);
         break;
   }

  current_index = index;

  return array[index];
 }

 public int GetSize()

 {
  return size;
 }

 /**
  * Sends msg to each non-null element in stored order. Returns 0 without sending unless the type
  * is 1, and 1 otherwise.
  */
 int daTraverseElem(GlgMessage msg)

 {
  Object element;

  if (type != 1) return 0;

  for (int i = 0; i < size; i++)
   {
    element = array[i];
    if (element != null)
         ((GlgObject)element).obSendMessage(msg);
   }

  return 1;
 }

 int daTraverseSaved(GlgMessage msg)

 {
  // Arrays marked not_saveable keep ops 29-32 from their elements.
  if (not_saveable) return 0;

  return daTraverseElem(msg);
 }

 /**
  * Forwards setup to the elements, then drops the cached list. In draw modes 1 and 4 with
  * class_level above 0, it sends itself an op-16 message, the op SendMessage routes to
  * daBuildDrawList, and returns that message to its cache.
  */
 int daHISetup(GlgMessage msg)

 {
  daTraverseElem(msg);

  first = null;

  if ((draw_mode == 1 ||
       draw_mode == 4) && class_level > 0)
   {
    GlgMessage dlm = GlgUtil.NewMessage(16);
    obSendMessage(dlm);

    if (dlm != null)
     {
      GlgUtil.FreeCacheObject(GlgGlobal.message_array[dlm.index], dlm);
      dlm.init();
      dlm = null;
     }
   }

  return 1;
 }

 /**
  * Like setup, forwards to the elements and clears first so the list is built again later.
  */
 int daReset(GlgMessage msg)

 {
  daTraverseElem(msg);

  first = null;

  return 1;
 }

 int daDISetup(GlgMessage msg)

 {
  daTraverseElem(msg);

  // An empty array with class_level above 0 gets a box whose corners are both at -1000 and skips
  // sorting; otherwise the cached list is Z-sorted unless draw_mode is 2.
  if (size == 0 && class_level > 0)
   {
    box.p1.x = -1000.0;
    box.p1.y = -1000.0;
    box.p1.z = -1000.0;

    box.p2.x = -1000.0;
    box.p2.y = -1000.0;
    box.p2.z = -1000.0;
    return 1;
   }

  if (first != null && draw_mode != 2)
     ((GlgList)first).GOlsZSort(draw_mode);

  return 1;
 }

 /**
  * Mode 2 only adds itself to the caller's list. Modes 0, 1 and 4 first build their own GlgList,
  * traversing with a fresh op-16 message aimed at it, then add themselves. In mode 3 the elements
  * add themselves to the caller's list.
  */
 int daBuildDrawList(GlgMessage msg)

 {
  GlgMessage dlm;

  switch (draw_mode)
   {
    case 2:
         if (((GlgDrawListMessage)msg).draw_object != null)
       	       obAddToDrawList(msg);
         break;
    case 0:
    case 1:
    case 4:

         // Built only while first is null, that is, once per setup or reset.
         if (first == null)
          {
           first = new GlgList(6);

           dlm = GlgUtil.NewMessage(16);
           ((GlgDrawListMessage)dlm).draw_object = first;

           GlgMessage.Traverse(this, dlm);

           if (dlm != null)
            {
             GlgUtil.FreeCacheObject(GlgGlobal.message_array[dlm.index], dlm);
             dlm.init();
             dlm = null;
            }
          }

         if (((GlgDrawListMessage)msg).draw_object != null)
               obAddToDrawList(msg);
         break;
    case 3:
    	 daTraverseElem(msg);
         break;
    default:
	 GlgGlobal.ErrorHandler("Invalid default case.", true);
         break;
   }

  return 0;
 }

 /**
  * In mode 3 the destroy op goes to the elements, which joined the caller's list; other modes
  * remove this object from the list it joined.
  */
 int daDestroyDrawList(GlgMessage msg)

 {
  switch (draw_mode)
  {
   case 0:
   case 1:
   case 2:
   case 4:
        obDeleteFromDrawList(msg);
        break;
   case 3:
   	daTraverseElem(msg);
   	break;
   default:
     	GlgGlobal.ErrorHandler("Invalid default case.", true);
   	break;
  }

 return 0;
}

 /**
  * Modes 0, 1 and 4 return the cached list and mode 2 has none. Mode 3 defers to the parent, cast
  * to GlgDynArray.
  */
 GlgObject daGetDrawList()

 {
  if (super.type != 9) return null;

  GlgObject parent;

  switch (draw_mode)
  {
   case 0:
   case 1:
   case 4:
        return first;
   case 2:
        return null;
   case 3:
	parent = GlgHUtil.obGetParent(this);
	return (parent == null) ? null : ((GlgDynArray)parent).daGetDrawList();
   default:
       	GlgGlobal.ErrorHandler("Invalid default case.", true);
   	return null;
  }
 }

 /**
  * Uses the built list's order when one exists, else the stored element order.
  */
 int daDrawTraverseElem(GlgMessage msg)

 {
  if (first != null)
   {
    GlgMessage.Traverse(first, msg);
   }
  else daTraverseElem(msg);

  return 1;
 }

 /**
  * Stops at the first element returning non-zero and returns that value; returns 0 if none did or
  * the type is not 1.
  */
 int daTraverseElemUntil(GlgMessage msg)

 {
  Object element;
  int return_value = 0;

  if (type != 1) return 0;

  for (int i = 0; i < size; i++)
   {
    element = array[i];

    if (element != null)
      {
	return_value = ((GlgObject)element).obSendMessage(msg);
	if (return_value != 0) break;
      }
   }

  return return_value;
 }

 /**
  * Stops once an element sets found_ptr on the find message; returns 1 for type 1.
  */
 int daTraverseElemUntilArg4(GlgMessage msg)

 {
  Object element;

  if (type != 1) return 0;

  for (int i = 0; i < size; i++)
   {
    element = array[i];
    if (element != null)
      {
       ((GlgObject)element).obSendMessage(msg);
       if (((GlgFindResMessage)msg).found_ptr != null) break;
      }
   }

  return 1;
 }

 /**
  * Same as daTraverseElem, but from last to first.
  */
 int daTraverseElemRev(GlgMessage msg)

 {
  Object element;

  if (type != 1) return 0;

  for (int i = size - 1; i >= 0; i--)
   {
    element = array[i];
    if (element != null)
         ((GlgObject)element).obSendMessage(msg);
   }

  return 1;
 }

 /**
  * Reverse order, returning the first non-zero result; unlike the forward variant it returns 1
  * when every element returned 0.
  */
 int daTraverseElemRevUntil(GlgMessage msg)

 {
  Object element;

  if (type != 1) return 0;

  int i;
  int return_value = 0;

  for (i = size - 1; i >= 0; i--)
   {
    element = array[i];

    if (element != null)
      {
       return_value = ((GlgObject)element).obSendMessage(msg);
       if (return_value != 0) return return_value;
      }
   }

  return 1;
}

 /**
  * ORs the results of all elements in reverse order, or, when a draw list exists, returns the
  * list's SendMessage result instead.
  */
 int daTraverseElemRevRval(GlgMessage msg)

 {
  Object element;

  if (type != 1) return 0;

  int return_value = 0;

  if (first == null)
    for (int i = size - 1; i >= 0; i--)
     {
      element = array[i];

      if (element != null)
        {
         return_value |= ((GlgObject)element).obSendMessage(msg);
        }
     }
  else return_value = ((GlgInterface)first).SendMessage(msg);

  return return_value;
 }

 /**
  * Unwraps a traverse message and forwards its child message with the requested direction and
  * early-stop behaviour.
  */
 int daTraverse(GlgMessage msg)

 {
  if (!((GlgTraverseMessage)msg).until)
    {
     if (!((GlgTraverseMessage)msg).reverse)
     	   return daTraverseElem(((GlgTraverseMessage)msg).childMessage);
     else
     	   return daTraverseElemRev(((GlgTraverseMessage)msg).childMessage);
    }
  else
    {
     if (!((GlgTraverseMessage)msg).reverse)
     	 return daTraverseElemUntil(((GlgTraverseMessage)msg).childMessage);
     else
     	 return daTraverseElemRevUntil(((GlgTraverseMessage)msg).childMessage);
    }
  }

 /**
  * If the source already has the requested type, it is cloned with obCloneTop(4). Otherwise its
  * elements are appended one by one, as shared references, to a new GlgList or a GlgDynArray of
  * element code 10 with capacity n_elements.
  */
 static GlgObject cpCreateList(GlgObject data_ptr, int type)

 {
   if (type == data_ptr.type)
     	 return (data_ptr == null) ? null : data_ptr.obCloneTop(4, null);

   int n_elements;
   GlgDrawable link;
   GlgObject elem;

   // Object type 10 is a list, anything else a dynarray.
   n_elements = (data_ptr.type == 10) ? ((GlgList)data_ptr).size :
               ((GlgDynArray)data_ptr).size;

   if (type == 10)
     	 link = new GlgList(10);
   else link = new GlgDynArray(10, n_elements, 0);

   // Iteration uses the source's own cursor: a list starts at start, and a dynarray starts at -1
   // so the pre-increment reads index 0; the source's cursor is left moved.
   if (data_ptr.type == 10)
         ((GlgList)data_ptr).current_index = ((GlgList)data_ptr).start;
   else ((GlgDynArray)data_ptr).current_index = -1;

   int i;
   Object dp;

   for (i = 0; i < n_elements; i++)
    {
     dp = (data_ptr.type == 10) ?
           ((GlgList)data_ptr).lsGetElemSetNext() :
           ((GlgDynArray)data_ptr).array[++((GlgDynArray)data_ptr).current_index];

     elem = (GlgObject)dp;

     ((GlgContainer)link).Add(elem, 0, 0, null, null);
    }

   return link;
 }

 /**
  * Only attribute 64, draw_mode, is readable, returned as a double value.
  */
 public Object GetSpecAttribute(int elem_attr)

 {
  switch (elem_attr)
   {
    case 64:
         return GlgUtil.NewDoubleValue(draw_mode);
    default:
         GlgGlobal.ErrorHandler("Invalid default case.", true);
         return null;
   }
 }

 public boolean SetSpecAttribute(int elem_attr, Object double_res)

 {
  switch (elem_attr)
   {
    case 64:
         // The double is narrowed to a byte, so 3.7 becomes draw mode 3.
         draw_mode = (byte)((GlgDouble)double_res).dvalue;
         return true;
    default:
         GlgGlobal.ErrorHandler("Invalid default case.", true);
         return false;
   }
 }

 public int SendMessage(GlgMessage msg)

 {
  // Dispatch by message op.
  switch (msg.index)
   {
    case 5:
         return daHISetup(msg);
    case 6:
         return daDISetup(msg);
    case 7:
         return daReset(msg);
    case 16:
         return daBuildDrawList(msg);
    case 17:
         return daDestroyDrawList(msg);

    case 21:
         return daTraverse(msg);
    case 22:
	 return daTraverseElemRevUntil(msg);
    case 23:
	 return daTraverseElemRevRval(msg);
    // These ops simply reach every element in order.
    case 24:
    case 25:
    case 26:
    case 39:
    case 40:
	 return daTraverseElem(msg);
    case 33:
    case 34:
	 return daTraverseElemUntilArg4(msg);

    // Ops 29-32 skip arrays marked not_saveable.
    case 29:
    case 30:
    case 31:
    case 32:
         return daTraverseSaved(msg);

    case 35:
    	 return daReadWrite(msg);
    // Ops 37 and 38 follow the cached list order when one exists.
    case 37:
    case 38:
	 return daDrawTraverseElem(msg);
    // Unhandled ops return 0.
    default:
  	 return 0;
   }
 }

}
