package com.syrilor;

import java.awt.Dimension;
import javax.swing.JPanel;

/**
 * Content pane of GlgJBean: its layout passes and bounds changes resize the
 * bean's viewport, as GlgBean and GlgJLWBean do for themselves.
 */
class GlgBeanContainer extends JPanel
{
   static final long serialVersionUID = 0l;

   GlgJBean bean;

   GlgBeanContainer( GlgJBean bean )
   {
      this.bean = bean;
      setLayout( null );
   }

   public void doLayout()
   {
      bean.resize_viewport( true );
   }

   public void validate()
   {
      bean.resize_viewport( true );
   }

   public void setBounds( int x, int y, int width, int height )
   {
      super.setBounds( x, y, width, height );
      bean.resize_viewport( true );
   }

   public Dimension getPreferredSize()
   {
      return bean.getSize();
   }
}
