/*
 * Lets a JavaBeans property sheet show a drawing file name as a tag and turn a chosen tag back
 * into a file name. The static initializer loads drawing_list.txt once into two parallel vectors,
 * where index i pairs tag_list's tag with drawing_list's file name, and index 0 pairs NONE with
 * the empty name. getAsText and setAsText translate through that pairing and pass unmatched text
 * through unchanged, while getTags offers the tags as fixed choices.
 */
package com.syrilor;

import java.beans.PropertyEditorSupport;
import java.io.*;
import java.util.Vector;

public class GlgDrawingResourceEditor extends PropertyEditorSupport

{
 static Vector drawing_list;
 static Vector tag_list;

 static
 {
  // Runs once per class load, so every editor instance sees the same lists.
  drawing_list = GetDrawingList();
 }

 public GlgDrawingResourceEditor()
 {

 }

 public String getAsText()

 {
  String drawing_filename;

  drawing_filename = (String)getValue();

  // Null and empty both show as NONE, the tag of entry 0.
  if (drawing_filename == null || drawing_filename.length() == 0)
     return "NONE";

  if (tag_list == null) return drawing_filename;

  // Linear search, so if a file is listed twice, the earlier tag is shown.
  for (int i = 0; i < drawing_list.size(); i++)
   {
    if (((String)drawing_list.elementAt(i)).equals(drawing_filename))
       return (String)tag_list.elementAt(i);
   }
  return drawing_filename;
 }

 public void setAsText(String tag)

 {
  if (tag == null || tag.length() == 0)
   {
    setValue("");
    return;
   }

  if (tag_list == null)
   {
    setValue(tag);
    return;
   }

  // NONE matches entry 0 and sets the empty name; text that is not a known tag is stored as a file
  // name.
  for (int i = 0; i < tag_list.size(); i++)
   {
    if (((String)tag_list.elementAt(i)).equals(tag))
       {
        setValue((String)drawing_list.elementAt(i));
        return;
       }
   }

  setValue(tag);
 }

 public String getJavaInitializationString()

 {
  return null;
 }

 public String[] getTags()

 {
  // A null result tells the property sheet there is no fixed choice list.
  if (tag_list == null) return null;

  String tags[] = new String[tag_list.size()];

  for (int i = 0; i < tag_list.size(); i++)
     tags[i] = (String)tag_list.elementAt(i);

  return tags;
 }

 static Vector GetDrawingList()

 {
  if (drawing_list != null) return drawing_list;

  drawing_list = new Vector();

  // The first entry stands for no drawing.
  tag_list = new Vector();
  tag_list.addElement("NONE");
  drawing_list.addElement("");

  // The list lies at the class-path root, beside the drawings a bean loads as its
  // DrawingResource; a line is "tag=file name" or a file name alone.
  InputStream stream =
    GlgDrawingResourceEditor.class.getResourceAsStream("/drawing_list.txt");
  // Without the resource, only the NONE entry exists.
  if (stream == null) return drawing_list;

  try
   {
    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
    String line;
    while ((line = reader.readLine()) != null)
     {
      line = line.trim();
      if (line.length() == 0) continue;

      // For example, "Pump = pump.g" gives tag Pump and file pump.g, a bare "pump.g" is both tag
      // and file, and "Pump=" passes a null name, which FlushRecord reports and skips.
      int equal_sign = line.indexOf('=');
      if (equal_sign < 0)
        FlushRecord(null, line);
      else
       {
        String filename = line.substring(equal_sign + 1).trim();
        FlushRecord(line.substring(0, equal_sign).trim(),
                    filename.length() == 0 ? null : filename);
       }
     }
    reader.close();
   }
  catch (IOException e)
   {
    GlgGlobal.ErrorHandler("Can't read drawing_list.txt: " + e, false);
   }
  return drawing_list;
 }

 static void FlushRecord(String tag, String filename)

 {
  if (filename == null)
   {
    GlgGlobal.ErrorHandler("Syntax error in drawing_list.txt", false);
    return;
   }

  // Adding to both vectors together keeps their indexes aligned.
  if (tag == null) tag = filename;

  tag_list.addElement(tag);
  drawing_list.addElement(filename);
 }
}
