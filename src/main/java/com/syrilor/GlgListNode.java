/*
 * Node carrying data and info objects, linked to next and previous nodes.
 */
package com.syrilor;

class GlgListNode  
{
	Object data;
	Object info;
	GlgListNode next;
	GlgListNode prev;
}
