/*
 * Maps numeric attribute codes to object fields and names, and routes attribute reads and writes
 * for graphics objects. Codes below 20 are generic and handled here against fields on the object
 * itself. Higher codes are first checked against the table obAttrTable holds for the object's
 * type, then passed to the object's own GetSpecAttribute or SetSpecAttribute. A data point (type
 * 3) is replaced by its data_obj for every code except 143, so callers may pass either the point
 * or the value it wraps. obAttrNameTable gives the names used for lookup by name and in browse
 * lists; parent-slot lookups feed obGetAttrPaletteType, which climbs the parent chain.
 */
package com.syrilor;

/**
 * All state here is static and only read by the shown code. Each type's table is shared by every
 * lookup, so editing a table changes which attributes every object of that type accepts.
 */
class GlgAttribute {

/**
 * Each table lists the attribute records one object type accepts and ends with an all-zero record;
 * every scan stops when attr_type is 0, so that terminator must stay last. Table order matters to
 * obGetAttrTypeByName, obGetParentAttrType and obGetBrowseAttrList, which take the first match or
 * list entries in table order. This table is entry 8 of obAttrTable.
 */
static GlgAttributeRecord PolygonAttrTable[] =
{
  new GlgAttributeRecord(32,1,1,1),
  new GlgAttributeRecord(234,1,1,0),
  new GlgAttributeRecord(33,1,1,1),
  new GlgAttributeRecord(35,1,1,1),
  new GlgAttributeRecord(36,1,1,1),
  new GlgAttributeRecord(30,1,1,1),
  new GlgAttributeRecord(34,1,1,0),
  new GlgAttributeRecord(65,3,1,0),
  new GlgAttributeRecord(232,3,1,0),
  new GlgAttributeRecord(240,3,1,0),
  new GlgAttributeRecord(126,3,1,0),
  new GlgAttributeRecord(236,3,1,0),
  new GlgAttributeRecord(25,1,1,0),
  new GlgAttributeRecord(171,1,1,0),
  new GlgAttributeRecord(172,1,1,0),
  new GlgAttributeRecord(173,1,1,0),
  new GlgAttributeRecord(174,1,1,0),
  new GlgAttributeRecord(175,1,1,0),
  new GlgAttributeRecord(176,1,1,0),
  new GlgAttributeRecord(177,1,1,0),
  new GlgAttributeRecord(238,1,1,0),
  new GlgAttributeRecord(178,1,1,0),
  new GlgAttributeRecord(179,1,1,0),
  new GlgAttributeRecord(180,1,1,0),
  new GlgAttributeRecord(181,1,1,0),
  new GlgAttributeRecord(182,1,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 5 of obAttrTable; like every table it accepts only the codes it lists, with no fallback to
 * another type's table.
 */
static GlgAttributeRecord FuncAttrTable[] =
{
  new GlgAttributeRecord(226,2,1,0),
  new GlgAttributeRecord(227,10,1,1),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 14 of obAttrTable.
 */
static GlgAttributeRecord PointAttrTable[] =
{
  new GlgAttributeRecord(23,1,1,1),
  new GlgAttributeRecord(24,1,1,1),
  new GlgAttributeRecord(26,1,1,0),
  new GlgAttributeRecord(32,1,1,1),
  new GlgAttributeRecord(33,1,1,1),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 29 of obAttrTable.
 */
static GlgAttributeRecord ImageAttrTable[] =
{
  new GlgAttributeRecord(150,3,1,0),
  new GlgAttributeRecord(151,1,1,1),
  new GlgAttributeRecord(42,1,1,1),
  new GlgAttributeRecord(27,1,1,0),
  new GlgAttributeRecord(28,1,1,0),
  new GlgAttributeRecord(167,3,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 35, the last index obAttrTable has, so object types above 35 have no table to index.
 */
static GlgAttributeRecord GISAttrTable[] =
{
  new GlgAttributeRecord(206,1,1,1),
  new GlgAttributeRecord(207,1,1,1),
  new GlgAttributeRecord(208,1,1,1),
  new GlgAttributeRecord(209,1,1,1),
  new GlgAttributeRecord(219,1,1,1),
  new GlgAttributeRecord(210,1,1,1),
  new GlgAttributeRecord(33,1,1,1),
  new GlgAttributeRecord(211,1,1,1),
  new GlgAttributeRecord(212,1,1,1),
  new GlgAttributeRecord(213,1,1,1),
  new GlgAttributeRecord(214,1,1,1),
  new GlgAttributeRecord(215,1,1,1),
  new GlgAttributeRecord(27,1,1,1),
  new GlgAttributeRecord(28,1,1,1),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 30 of obAttrTable.
 */
static GlgAttributeRecord EdgeAttrTable[] =
{
  new GlgAttributeRecord(154,3,1,0),
  new GlgAttributeRecord(156,1,1,1),
  new GlgAttributeRecord(32,1,1,1),
  new GlgAttributeRecord(234,1,1,0),
  new GlgAttributeRecord(35,1,1,1),
  new GlgAttributeRecord(36,1,1,1),
  new GlgAttributeRecord(85,1,1,0),
  new GlgAttributeRecord(155,1,1,0),
  new GlgAttributeRecord(217,1,1,0),
  new GlgAttributeRecord(171,1,1,0),
  new GlgAttributeRecord(172,1,1,0),
  new GlgAttributeRecord(173,1,1,0),
  new GlgAttributeRecord(174,1,1,0),
  new GlgAttributeRecord(175,1,1,0),
  new GlgAttributeRecord(176,1,1,0),
  new GlgAttributeRecord(177,1,1,0),
  new GlgAttributeRecord(238,1,1,0),
  new GlgAttributeRecord(178,1,1,0),
  new GlgAttributeRecord(179,1,1,0),
  new GlgAttributeRecord(180,1,1,0),
  new GlgAttributeRecord(181,1,1,0),
  new GlgAttributeRecord(182,1,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Shared by object types 9 and 10 in obAttrTable, so a change here affects both types.
 */
static GlgAttributeRecord GroupAttrTable[] =
{
  new GlgAttributeRecord(64,3,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 13 of obAttrTable; many of its codes also appear in ScreenAttrTable and
 * ColortableAttrTable, and each table must list a code for its own type to accept it.
 */
static GlgAttributeRecord ViewportAttrTable[] =
{
  new GlgAttributeRecord(27,1,1,0),
  new GlgAttributeRecord(28,1,1,0),
  new GlgAttributeRecord(32,1,1,1),
  new GlgAttributeRecord(33,1,1,1),
  new GlgAttributeRecord(35,1,1,1),
  new GlgAttributeRecord(37,1,1,0),
  new GlgAttributeRecord(25,1,1,0),
  new GlgAttributeRecord(21,1,1,0),
  new GlgAttributeRecord(64,3,1,0),
  new GlgAttributeRecord(87,3,1,0),
  new GlgAttributeRecord(88,3,1,0),
  new GlgAttributeRecord(89,3,1,0),
  new GlgAttributeRecord(167,3,1,0),
  new GlgAttributeRecord(114,3,1,0),
  new GlgAttributeRecord(115,3,1,0),
  new GlgAttributeRecord(100,3,1,0),
  new GlgAttributeRecord(147,3,1,0),
  new GlgAttributeRecord(128,3,1,0),
  new GlgAttributeRecord(135,3,1,0),
  new GlgAttributeRecord(137,1,1,1),
  new GlgAttributeRecord(240,3,1,0),
  new GlgAttributeRecord(241,3,1,0),
  new GlgAttributeRecord(90,1,1,1),
  new GlgAttributeRecord(91,1,1,0),
  new GlgAttributeRecord(109,1,1,0),
  new GlgAttributeRecord(110,1,1,1),
  new GlgAttributeRecord(92,1,1,1),
  new GlgAttributeRecord(97,1,1,0),
  new GlgAttributeRecord(98,1,1,0),
  new GlgAttributeRecord(94,1,1,0),
  new GlgAttributeRecord(95,1,1,0),
  new GlgAttributeRecord(132,3,1,0),
  new GlgAttributeRecord(96,1,1,0),
  new GlgAttributeRecord(134,3,1,0),
  new GlgAttributeRecord(93,1,1,0),
  new GlgAttributeRecord(133,3,1,0),
  new GlgAttributeRecord(31,1,1,0),
  new GlgAttributeRecord(99,1,1,0),
  new GlgAttributeRecord(111,3,1,0),
  new GlgAttributeRecord(125,2,1,0),
  new GlgAttributeRecord(112,3,1,0),
  new GlgAttributeRecord(113,3,1,0),
  new GlgAttributeRecord(3,1,1,0),
  new GlgAttributeRecord(131,2,1,0),
  new GlgAttributeRecord(138,3,1,0),
  new GlgAttributeRecord(139,3,1,0),
  new GlgAttributeRecord(141,10,1,0),
  new GlgAttributeRecord(142,10,1,0),
  new GlgAttributeRecord(145,2,1,0),
  new GlgAttributeRecord(194,3,1,0),
  new GlgAttributeRecord(195,3,1,0),
  new GlgAttributeRecord(189,3,1,0),
  new GlgAttributeRecord(197,3,1,0),
  new GlgAttributeRecord(190,1,1,0),
  new GlgAttributeRecord(191,1,1,0),
  new GlgAttributeRecord(192,1,1,0),
  new GlgAttributeRecord(193,3,1,0),
  new GlgAttributeRecord(198,3,1,0),
  new GlgAttributeRecord(199,1,1,1),
  new GlgAttributeRecord(239,1,1,1),
  new GlgAttributeRecord(216,1,1,0),
  new GlgAttributeRecord(223,1,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 34 of obAttrTable.
 */
static GlgAttributeRecord LightAttrTable[] =
{
  new GlgAttributeRecord(90,1,1,0),
  new GlgAttributeRecord(91,1,1,0),
  new GlgAttributeRecord(109,1,1,0),
  new GlgAttributeRecord(110,1,1,0),
  new GlgAttributeRecord(92,1,1,0),
  new GlgAttributeRecord(112,3,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 11 of obAttrTable; it repeats most viewport codes, and some codes, 149 and 200 to 205
 * among them, are accepted only here.
 */
static GlgAttributeRecord ScreenAttrTable[] =
{
  new GlgAttributeRecord(87,3,1,0),
  new GlgAttributeRecord(88,3,1,0),
  new GlgAttributeRecord(89,3,1,0),
  new GlgAttributeRecord(167,3,1,0),
  new GlgAttributeRecord(114,3,1,0),
  new GlgAttributeRecord(115,3,1,0),
  new GlgAttributeRecord(100,3,1,0),
  new GlgAttributeRecord(147,3,1,0),
  new GlgAttributeRecord(128,3,1,0),
  new GlgAttributeRecord(135,3,1,0),
  new GlgAttributeRecord(137,1,1,1),
  new GlgAttributeRecord(240,3,1,0),
  new GlgAttributeRecord(241,3,1,0),
  new GlgAttributeRecord(94,1,1,0),
  new GlgAttributeRecord(95,1,1,0),
  new GlgAttributeRecord(132,3,1,0),
  new GlgAttributeRecord(96,1,1,0),
  new GlgAttributeRecord(134,3,1,0),
  new GlgAttributeRecord(93,1,1,0),
  new GlgAttributeRecord(133,3,1,0),
  new GlgAttributeRecord(31,1,1,0),
  new GlgAttributeRecord(99,1,1,0),
  new GlgAttributeRecord(97,1,1,0),
  new GlgAttributeRecord(98,1,1,0),
  new GlgAttributeRecord(131,2,1,0),
  new GlgAttributeRecord(138,3,1,0),
  new GlgAttributeRecord(139,3,1,0),
  new GlgAttributeRecord(141,10,1,0),
  new GlgAttributeRecord(142,10,1,0),
  new GlgAttributeRecord(149,10,1,0),
  new GlgAttributeRecord(146,1,1,0),
  new GlgAttributeRecord(145,2,1,0),
  new GlgAttributeRecord(194,3,1,0),
  new GlgAttributeRecord(195,3,1,0),
  new GlgAttributeRecord(200,3,1,0),
  new GlgAttributeRecord(201,3,1,0),
  new GlgAttributeRecord(202,3,1,0),
  new GlgAttributeRecord(203,3,1,0),
  new GlgAttributeRecord(204,3,1,0),
  new GlgAttributeRecord(205,3,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 12 of obAttrTable.
 */
static GlgAttributeRecord ConnectionAttrTable[] =
{
  new GlgAttributeRecord(145,2,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 22 of obAttrTable; its codes are a subset of those in ViewportAttrTable and
 * ScreenAttrTable.
 */
static GlgAttributeRecord ColortableAttrTable[] =
{
  new GlgAttributeRecord(94,1,1,0),
  new GlgAttributeRecord(95,1,1,0),
  new GlgAttributeRecord(132,3,1,0),
  new GlgAttributeRecord(96,1,1,0),
  new GlgAttributeRecord(134,3,1,0),
  new GlgAttributeRecord(93,1,1,0),
  new GlgAttributeRecord(133,3,1,0),
  new GlgAttributeRecord(31,1,1,0),
  new GlgAttributeRecord(99,1,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 16 of obAttrTable.
 */
static GlgAttributeRecord FonttableAttrTable[] =
{
  new GlgAttributeRecord(118,1,1,0),
  new GlgAttributeRecord(119,1,1,0),
  new GlgAttributeRecord(120,1,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 27 of obAttrTable.
 */
static GlgAttributeRecord FontAttrTable[] =
{
  new GlgAttributeRecord(102,1,1,1),
  new GlgAttributeRecord(186,1,1,1),
  new GlgAttributeRecord(187,1,1,1),
  new GlgAttributeRecord(188,1,1,1),
  new GlgAttributeRecord(103,1,1,1),
  new GlgAttributeRecord(225,1,1,0),
  new GlgAttributeRecord(224,1,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 32 of obAttrTable; obGetAttrPaletteType credits attributes found on a type 32 object to
 * that object's parent.
 */
static GlgAttributeRecord RenderingAttrAttrTable[] =
{
  new GlgAttributeRecord(171,1,1,1),
  new GlgAttributeRecord(172,1,1,1),
  new GlgAttributeRecord(173,1,1,1),
  new GlgAttributeRecord(174,1,1,1),
  new GlgAttributeRecord(175,1,1,1),
  new GlgAttributeRecord(176,1,1,1),
  new GlgAttributeRecord(177,1,1,1),
  new GlgAttributeRecord(238,1,1,1),
  new GlgAttributeRecord(178,1,1,1),
  new GlgAttributeRecord(179,1,1,1),
  new GlgAttributeRecord(180,1,1,1),
  new GlgAttributeRecord(181,1,1,1),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 33 of obAttrTable; like type 32, a type 33 holder is skipped in favour of its parent when
 * obGetAttrPaletteType reports an owner.
 */
static GlgAttributeRecord BoxAttrAttrTable[] =
{
  new GlgAttributeRecord(184,1,1,1),
  new GlgAttributeRecord(33,1,1,1),
  new GlgAttributeRecord(32,1,1,1),
  new GlgAttributeRecord(185,1,1,0),
  new GlgAttributeRecord(235,1,1,0),
  new GlgAttributeRecord(35,1,1,1),
  new GlgAttributeRecord(36,1,1,1),
  new GlgAttributeRecord(30,1,1,1),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 15 of obAttrTable.
 */
static GlgAttributeRecord TextAttrTable[] =
{
  new GlgAttributeRecord(38,1,1,1),
  new GlgAttributeRecord(27,1,1,0),
  new GlgAttributeRecord(28,1,1,0),
  new GlgAttributeRecord(29,1,1,0),
  new GlgAttributeRecord(233,1,1,1),
  new GlgAttributeRecord(39,1,1,1),
  new GlgAttributeRecord(40,1,1,1),
  new GlgAttributeRecord(168,1,1,1),
  new GlgAttributeRecord(42,1,1,1),
  new GlgAttributeRecord(41,1,1,1),
  new GlgAttributeRecord(44,1,1,0),
  new GlgAttributeRecord(45,1,1,0),
  new GlgAttributeRecord(22,3,1,0),
  new GlgAttributeRecord(43,3,1,0),
  new GlgAttributeRecord(108,1,1,0),
  new GlgAttributeRecord(171,1,1,0),
  new GlgAttributeRecord(172,1,1,0),
  new GlgAttributeRecord(173,1,1,0),
  new GlgAttributeRecord(174,1,1,0),
  new GlgAttributeRecord(175,1,1,0),
  new GlgAttributeRecord(176,1,1,0),
  new GlgAttributeRecord(177,1,1,0),
  new GlgAttributeRecord(238,1,1,0),
  new GlgAttributeRecord(178,1,1,0),
  new GlgAttributeRecord(179,1,1,0),
  new GlgAttributeRecord(180,1,1,0),
  new GlgAttributeRecord(181,1,1,0),
  new GlgAttributeRecord(182,1,1,0),
  new GlgAttributeRecord(183,1,1,0),
  new GlgAttributeRecord(184,1,1,0),
  new GlgAttributeRecord(33,1,1,0),
  new GlgAttributeRecord(32,1,1,0),
  new GlgAttributeRecord(235,1,1,0),
  new GlgAttributeRecord(185,1,1,0),
  new GlgAttributeRecord(35,1,1,0),
  new GlgAttributeRecord(36,1,1,0),
  new GlgAttributeRecord(30,1,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 18 of obAttrTable.
 */
static GlgAttributeRecord ArcAttrTable[] =
{
  new GlgAttributeRecord(46,1,1,0),
  new GlgAttributeRecord(56,1,1,0),
  new GlgAttributeRecord(47,1,1,1),
  new GlgAttributeRecord(48,1,1,1),
  new GlgAttributeRecord(49,1,1,1),
  new GlgAttributeRecord(59,1,1,1),
  new GlgAttributeRecord(57,1,1,1),
  new GlgAttributeRecord(30,1,1,1),
  new GlgAttributeRecord(34,1,1,1),
  new GlgAttributeRecord(32,1,1,1),
  new GlgAttributeRecord(234,1,1,0),
  new GlgAttributeRecord(33,1,1,1),
  new GlgAttributeRecord(35,1,1,1),
  new GlgAttributeRecord(36,1,1,1),
  new GlgAttributeRecord(65,3,1,0),
  new GlgAttributeRecord(126,3,1,0),
  new GlgAttributeRecord(236,3,1,0),
  new GlgAttributeRecord(58,1,1,0),
  new GlgAttributeRecord(162,3,1,0),
  new GlgAttributeRecord(217,1,1,0),
  new GlgAttributeRecord(171,1,1,0),
  new GlgAttributeRecord(172,1,1,0),
  new GlgAttributeRecord(173,1,1,0),
  new GlgAttributeRecord(174,1,1,0),
  new GlgAttributeRecord(175,1,1,0),
  new GlgAttributeRecord(176,1,1,0),
  new GlgAttributeRecord(177,1,1,0),
  new GlgAttributeRecord(238,1,1,0),
  new GlgAttributeRecord(178,1,1,0),
  new GlgAttributeRecord(179,1,1,0),
  new GlgAttributeRecord(180,1,1,0),
  new GlgAttributeRecord(181,1,1,0),
  new GlgAttributeRecord(182,1,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 19 of obAttrTable.
 */
static GlgAttributeRecord ParallelogramAttrTable[] =
{
  new GlgAttributeRecord(30,1,1,1),
  new GlgAttributeRecord(32,1,1,1),
  new GlgAttributeRecord(234,1,1,0),
  new GlgAttributeRecord(33,1,1,1),
  new GlgAttributeRecord(35,1,1,1),
  new GlgAttributeRecord(36,1,1,1),
  new GlgAttributeRecord(65,3,1,0),
  new GlgAttributeRecord(240,3,1,0),
  new GlgAttributeRecord(58,1,1,0),
  new GlgAttributeRecord(171,1,1,0),
  new GlgAttributeRecord(172,1,1,0),
  new GlgAttributeRecord(173,1,1,0),
  new GlgAttributeRecord(174,1,1,0),
  new GlgAttributeRecord(175,1,1,0),
  new GlgAttributeRecord(176,1,1,0),
  new GlgAttributeRecord(177,1,1,0),
  new GlgAttributeRecord(238,1,1,0),
  new GlgAttributeRecord(178,1,1,0),
  new GlgAttributeRecord(179,1,1,0),
  new GlgAttributeRecord(180,1,1,0),
  new GlgAttributeRecord(181,1,1,0),
  new GlgAttributeRecord(182,1,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 31 of obAttrTable.
 */
static GlgAttributeRecord SplineAttrTable[] =
{
  new GlgAttributeRecord(218,1,1,1),
  new GlgAttributeRecord(169,1,1,1),
  new GlgAttributeRecord(85,1,1,0),
  new GlgAttributeRecord(30,1,1,1),
  new GlgAttributeRecord(34,1,1,1),
  new GlgAttributeRecord(32,1,1,1),
  new GlgAttributeRecord(234,1,1,0),
  new GlgAttributeRecord(33,1,1,1),
  new GlgAttributeRecord(35,1,1,1),
  new GlgAttributeRecord(36,1,1,1),
  new GlgAttributeRecord(65,3,1,0),
  new GlgAttributeRecord(126,3,1,0),
  new GlgAttributeRecord(236,3,1,0),
  new GlgAttributeRecord(58,1,1,0),
  new GlgAttributeRecord(217,1,1,0),
  new GlgAttributeRecord(171,1,1,0),
  new GlgAttributeRecord(172,1,1,0),
  new GlgAttributeRecord(173,1,1,0),
  new GlgAttributeRecord(174,1,1,0),
  new GlgAttributeRecord(175,1,1,0),
  new GlgAttributeRecord(176,1,1,0),
  new GlgAttributeRecord(177,1,1,0),
  new GlgAttributeRecord(238,1,1,0),
  new GlgAttributeRecord(178,1,1,0),
  new GlgAttributeRecord(179,1,1,0),
  new GlgAttributeRecord(180,1,1,0),
  new GlgAttributeRecord(181,1,1,0),
  new GlgAttributeRecord(182,1,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 26 of obAttrTable.
 */
static GlgAttributeRecord FrameAttrTable[] =
{
  new GlgAttributeRecord(84,3,1,0),
  new GlgAttributeRecord(83,3,1,0),
  new GlgAttributeRecord(85,1,1,0),
  new GlgAttributeRecord(86,1,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 20 of obAttrTable.
 */
static GlgAttributeRecord SmultAttrTable[] =
{
  new GlgAttributeRecord(27,1,1,0),
  new GlgAttributeRecord(28,1,1,0),
  new GlgAttributeRecord(29,1,1,0),
  new GlgAttributeRecord(52,1,1,1),
  new GlgAttributeRecord(53,1,1,1),
  new GlgAttributeRecord(54,1,1,0),
  new GlgAttributeRecord(64,3,1,0),
  new GlgAttributeRecord(107,3,1,0),
  new GlgAttributeRecord(140,1,1,0),
  new GlgAttributeRecord(106,3,1,0),
  new GlgAttributeRecord(148,3,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 21 of obAttrTable.
 */
static GlgAttributeRecord PmultAttrTable[] =
{
  new GlgAttributeRecord(69,1,1,0),
  new GlgAttributeRecord(70,3,1,0),
  new GlgAttributeRecord(71,3,1,0),
  new GlgAttributeRecord(72,3,1,0),
  new GlgAttributeRecord(73,3,1,0),
  new GlgAttributeRecord(121,1,1,0),
  new GlgAttributeRecord(74,3,1,0),
  new GlgAttributeRecord(104,3,1,0),
  new GlgAttributeRecord(105,3,1,0),
  new GlgAttributeRecord(101,1,1,1),
  new GlgAttributeRecord(106,3,1,0),
  new GlgAttributeRecord(50,1,1,0),
  new GlgAttributeRecord(51,1,1,1),
  new GlgAttributeRecord(79,1,1,1),
  new GlgAttributeRecord(54,1,1,0),
  new GlgAttributeRecord(80,1,1,0),
  new GlgAttributeRecord(127,1,1,1),
  new GlgAttributeRecord(64,3,1,0),
  new GlgAttributeRecord(140,1,1,0),
  new GlgAttributeRecord(148,3,1,0),
  new GlgAttributeRecord(159,1,1,0),
  new GlgAttributeRecord(160,1,1,1),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 24 of obAttrTable.
 */
static GlgAttributeRecord PolylineAttrTable[] =
{
  new GlgAttributeRecord(69,1,1,0),
  new GlgAttributeRecord(75,1,1,1),
  new GlgAttributeRecord(122,1,1,1),
  new GlgAttributeRecord(123,1,1,1),
  new GlgAttributeRecord(124,1,1,1),
  new GlgAttributeRecord(50,1,1,0),
  new GlgAttributeRecord(51,1,1,1),
  new GlgAttributeRecord(106,3,1,0),
  new GlgAttributeRecord(74,3,1,0),
  new GlgAttributeRecord(105,3,1,0),
  new GlgAttributeRecord(58,1,1,1),
  new GlgAttributeRecord(76,1,1,1),
  new GlgAttributeRecord(127,1,1,1),
  new GlgAttributeRecord(140,1,1,0),
  new GlgAttributeRecord(30,1,1,0),
  new GlgAttributeRecord(34,1,1,0),
  new GlgAttributeRecord(32,1,1,0),
  new GlgAttributeRecord(234,1,1,0),
  new GlgAttributeRecord(33,1,1,0),
  new GlgAttributeRecord(35,1,1,0),
  new GlgAttributeRecord(36,1,1,0),
  new GlgAttributeRecord(65,3,1,0),
  new GlgAttributeRecord(126,3,1,0),
  new GlgAttributeRecord(236,3,1,0),
  new GlgAttributeRecord(159,1,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 25 of obAttrTable.
 */
static GlgAttributeRecord PolysurfaceAttrTable[] =
{
  new GlgAttributeRecord(75,1,1,1),
  new GlgAttributeRecord(122,1,1,1),
  new GlgAttributeRecord(76,1,1,1),
  new GlgAttributeRecord(58,1,1,1),
  new GlgAttributeRecord(27,1,1,0),
  new GlgAttributeRecord(28,1,1,0),
  new GlgAttributeRecord(29,1,1,0),
  new GlgAttributeRecord(52,1,1,1),
  new GlgAttributeRecord(53,1,1,1),
  new GlgAttributeRecord(140,1,1,0),
  new GlgAttributeRecord(30,1,1,0),
  new GlgAttributeRecord(34,1,1,0),
  new GlgAttributeRecord(32,1,1,0),
  new GlgAttributeRecord(234,1,1,0),
  new GlgAttributeRecord(33,1,1,0),
  new GlgAttributeRecord(35,1,1,0),
  new GlgAttributeRecord(36,1,1,0),
  new GlgAttributeRecord(65,3,1,0),
  new GlgAttributeRecord(64,3,1,0),
  new GlgAttributeRecord(106,3,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 6 of obAttrTable; type 6 objects are the ones obGetAttrPaletteType treats as GlgXform.
 */
static GlgAttributeRecord XformAttrTable[] =
{
  new GlgAttributeRecord(60,1,1,0),
  new GlgAttributeRecord(61,1,1,0),
  new GlgAttributeRecord(62,1,1,0),
  new GlgAttributeRecord(63,1,1,0),
  new GlgAttributeRecord(116,1,1,0),
  new GlgAttributeRecord(117,1,1,0),
  new GlgAttributeRecord(130,3,1,0),
  new GlgAttributeRecord(144,1,1,0),
  new GlgAttributeRecord(222,1,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 1 of obAttrTable, used for every type 1 object except in obGetBrowseAttrList, which swaps
 * in ContainerAttrTable for references whose own type field is 2.
 */
static GlgAttributeRecord ReferenceAttrTable[] =
{
  new GlgAttributeRecord(54,1,1,1),
  new GlgAttributeRecord(55,1,1,0),
  new GlgAttributeRecord(26,1,1,0),
  new GlgAttributeRecord(152,3,1,0),
  new GlgAttributeRecord(157,1,1,1),
  new GlgAttributeRecord(230,1,1,0),
  new GlgAttributeRecord(228,1,1,1),
  new GlgAttributeRecord(158,1,1,1),
  new GlgAttributeRecord(160,1,1,1),
  new GlgAttributeRecord(231,1,1,0),
  new GlgAttributeRecord(106,3,1,0),
  new GlgAttributeRecord(229,1,1,1),
  new GlgAttributeRecord(140,1,1,0),
  new GlgAttributeRecord(161,1,1,0),
  new GlgAttributeRecord(221,1,1,1),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Not part of obAttrTable; it lists the ReferenceAttrTable codes minus 230, with the last field
 * cleared on several records, and only obGetBrowseAttrList reads it.
 */
static GlgAttributeRecord ContainerAttrTable[] =
{
  new GlgAttributeRecord(54,1,1,1),
  new GlgAttributeRecord(55,1,1,0),
  new GlgAttributeRecord(26,1,1,0),
  new GlgAttributeRecord(152,3,1,0),
  new GlgAttributeRecord(157,1,1,0),
  new GlgAttributeRecord(228,1,1,0),
  new GlgAttributeRecord(158,1,1,0),
  new GlgAttributeRecord(160,1,1,1),
  new GlgAttributeRecord(231,1,1,0),
  new GlgAttributeRecord(106,3,1,0),
  new GlgAttributeRecord(229,1,1,0),
  new GlgAttributeRecord(140,1,1,0),
  new GlgAttributeRecord(161,1,1,0),
  new GlgAttributeRecord(221,1,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 17 of obAttrTable.
 */
static GlgAttributeRecord ResRefAttrTable[] =
{
  new GlgAttributeRecord(163,2,1,0),
  new GlgAttributeRecord(164,2,1,0),
  new GlgAttributeRecord(165,3,1,0),
  new GlgAttributeRecord(166,1,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 23 of obAttrTable.
 */
static GlgAttributeRecord HistoryAttrTable[] =
{
  new GlgAttributeRecord(68,1,1,1),
  new GlgAttributeRecord(77,1,1,0),
  new GlgAttributeRecord(78,1,1,0),
  new GlgAttributeRecord(79,1,1,0),
  new GlgAttributeRecord(67,2,1,1),
  new GlgAttributeRecord(66,1,1,1),
  new GlgAttributeRecord(81,1,1,0),
  new GlgAttributeRecord(82,1,1,0),
  new GlgAttributeRecord(127,1,1,1),
  new GlgAttributeRecord(243,1,1,1),
  new GlgAttributeRecord(153,3,1,0),
  new GlgAttributeRecord(237,3,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 2 of obAttrTable.
 */
static GlgAttributeRecord DvAttrTable[] =
{
  new GlgAttributeRecord(129,3,1,0),
  new GlgAttributeRecord(220,2,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Entry 3, the data point table, and the only one listing 143; reads and writes keep code 143 on
 * the point itself and send every other code to the point's data_obj, and thus to that object's
 * table.
 */
static GlgAttributeRecord DpAttrTable[] =
{
  new GlgAttributeRecord(129,3,1,0),
  new GlgAttributeRecord(143,1,1,0),
  new GlgAttributeRecord(0,0,0,0)
};

/**
 * Holds the generic codes 1 to 19, read by obHasGenAttribute and by the second pass of
 * obGetAttrTypeByName. Code 3 has a name in obAttrNameTable but no record here, so
 * obHasGenAttribute rejects it.
 */
static GlgAttributeRecord GenericAttrTable[] =
{
  new GlgAttributeRecord(1,2,1,0),
  new GlgAttributeRecord(11,3,1,0),
  new GlgAttributeRecord(4,3,1,0),
  new GlgAttributeRecord(2,1,1,1),
  new GlgAttributeRecord(9,1,1,1),
  new GlgAttributeRecord(6,1,1,1),
  new GlgAttributeRecord(16,1,1,0),
  new GlgAttributeRecord(18,3,1,0),
  new GlgAttributeRecord(17,1,1,0),
  new GlgAttributeRecord(19,10,1,0),
  new GlgAttributeRecord(5,3,1,0),
  new GlgAttributeRecord(7,3,1,0),
  new GlgAttributeRecord(8,3,1,0),
  new GlgAttributeRecord(10,3,1,0),
  new GlgAttributeRecord(12,3,1,0),
  new GlgAttributeRecord(13,3,1,0),
  new GlgAttributeRecord(14,3,1,0),
  new GlgAttributeRecord(15,3,1,0),
  new GlgAttributeRecord(0,0,0,0)
};


/* Indexed by object type. */
static GlgAttributeRecord obAttrTable[][] =
{
  GenericAttrTable,	/*  0 */
  ReferenceAttrTable,	/*  1 */
  DvAttrTable,	/*  2 */
  DpAttrTable,	/*  3 */
  null,	/*  4 */
  FuncAttrTable,	/*  5 */
  XformAttrTable,	/*  6 */
  null,	/*  7 */
  PolygonAttrTable,	/*  8 */
  GroupAttrTable,	/*  9 */
  GroupAttrTable,	/* 10 */
  ScreenAttrTable,	/* 11 */
  ConnectionAttrTable,	/* 12 */
  ViewportAttrTable,	/* 13 */
  PointAttrTable,	/* 14 */
  TextAttrTable,	/* 15 */
  FonttableAttrTable,	/* 16 */
  ResRefAttrTable,	/* 17 */
  ArcAttrTable,	/* 18 */
  ParallelogramAttrTable,	/* 19 */
  SmultAttrTable,	/* 20 */
  PmultAttrTable,	/* 21 */
  ColortableAttrTable,	/* 22 */
  HistoryAttrTable,	/* 23 */
  PolylineAttrTable,	/* 24 */
  PolysurfaceAttrTable,	/* 25 */
  FrameAttrTable,	/* 26 */
  FontAttrTable,	/* 27 */
  null,	/* 28 */
  ImageAttrTable,	/* 29 */
  EdgeAttrTable,	/* 30 */
  SplineAttrTable,	/* 31 */
  RenderingAttrAttrTable,	/* 32 */
  BoxAttrAttrTable,	/* 33 */
  LightAttrTable,	/* 34 */
  GISAttrTable		/* 35 */
};

/* Indexed by attribute type. */
static String obAttrNameTable[] =
{
  null,	/*  0 */
  "Name",	/*  1 */
  "Xform",	/*  2 */
  "ObjectData",	/*  3 */
  "HasResources",	/*  4 */
  "IsNotResource",	/*  5 */
  "Visibility",	/*  6 */
  "IsNotSelectable",	/*  7 */
  "Global",	/*  8 */
  "History",	/*  9 */
  "XformMt",	/* 10 */
  "Type",	/* 11 */
  "HISetup",	/* 12 */
  "HIValid",	/* 13 */
  "DISetup",	/* 14 */
  "SetupValid",	/* 15 */
  "CustomData",	/* 16 */
  "Aliases",	/* 17 */
  "NoCustomDataSetup",	/* 18 */
  "DataSlot",	/* 19 */
  null,	/* 20 */
  "Handler",	/* 21 */
  "TextType",	/* 22 */
  "MarkerType",	/* 23 */
  "MarkerSize",	/* 24 */
  "Array",	/* 25 */
  "Point",	/* 26 */
  "Point1",	/* 27 */
  "Point2",	/* 28 */
  "Point3",	/* 29 */
  "FillType",	/* 30 */
  "RenderColor",	/* 31 */
  "EdgeColor",	/* 32 */
  "FillColor",	/* 33 */
  "OpenType",	/* 34 */
  "LineWidth",	/* 35 */
  "LineType",	/* 36 */
  "Screen",	/* 37 */
  "String",	/* 38 */
  "FontType",	/* 39 */
  "FontSize",	/* 40 */
  "TextDirection",	/* 41 */
  "Anchoring",	/* 42 */
  "CursorType",	/* 43 */
  "CursorPosition",	/* 44 */
  "TextStart",	/* 45 */
  "Center",	/* 46 */
  "Radius",	/* 47 */
  "StartAngle",	/* 48 */
  "EndAngle",	/* 49 */
  "Path",	/* 50 */
  "Factor",	/* 51 */
  "Rows",	/* 52 */
  "Columns",	/* 53 */
  "Template",	/* 54 */
  "Reference",	/* 55 */
  "Vector",	/* 56 */
  "ArcFillType",	/* 57 */
  "Polygon",	/* 58 */
  "Resolution",	/* 59 */
  "XformAttr1",	/* 60 */
  "XformAttr2",	/* 61 */
  "XformAttr3",	/* 62 */
  "XformAttr4",	/* 63 */
  "ZSort",	/* 64 */
  "NoShade",	/* 65 */
  "EntryPoint",	/* 66 */
  "VarName",	/* 67 */
  "ScrollType",	/* 68 */
  "PositionType",	/* 69 */
  "MapCoord",	/* 70 */
  "ScaleX",	/* 71 */
  "ScaleY",	/* 72 */
  "ScaleZ",	/* 73 */
  "PathUsage",	/* 74 */
  "DrawMarkers",	/* 75 */
  "Marker",	/* 76 */
  "PackFactor",	/* 77 */
  "MajorFactor",	/* 78 */
  "MinorFactor",	/* 79 */
  "Shift",	/* 80 */
  "MajorIndex",	/* 81 */
  "MinorIndex",	/* 82 */
  "FrameFactor",	/* 83 */
  "FrameType",	/* 84 */
  "CPArray",	/* 85 */
  "CNArray",	/* 86 */
  "DoubleBuffering",	/* 87 */
  "Stretch",	/* 88 */
  "PushIn",	/* 89 */
  "LightType",	/* 90 */
  "LightPoint",	/* 91 */
  "AmbientCoefficient",	/* 92 */
  "PatternFactor",	/* 93 */
  "ColortableType",	/* 94 */
  "ColorFactor",	/* 95 */
  "GradeHint",	/* 96 */
  "Colortable",	/* 97 */
  "Fonttable",	/* 98 */
  "ColorCorrection",	/* 99 */
  "PrivateColormap",	/*100 */
  "LogType",	/*101 */
  "FontName",	/*102 */
  "FontPSName",	/*103 */
  "OriginUsage",	/*104 */
  "IntegerRange",	/*105 */
  "CloneType",	/*106 */
  "ColumnsFirst",	/*107 */
  "FontSizeCN",	/*108 */
  "LightDirection",	/*109 */
  "LightCoefficient",	/*110 */
  "ServerEnabled",	/*111 */
  "WorldShading",	/*112 */
  "HandlerDisabled",	/*113 */
  "ScreenScaleZ",	/*114 */
  "NoResize",	/*115 */
  "XformAttr5",	/*116 */
  "XformAttr6",	/*117 */
  "NumFontTypes",	/*118 */
  "NumFontSizes",	/*119 */
  "FontArray",	/*120 */
  "PmScale",	/*121 */
  "DrawLines",	/*122 */
  "Segments",	/*123 */
  "State",	/*124 */
  "ServerName",	/*125 */
  "TailNum",	/*126 */
  "Inversed",	/*127 */
  "ShellType",	/*128 */
  "DataType",	/*129 */
  "XformType",	/*130 */
  "ScreenName",	/*131 */
  "NumColors",	/*132 */
  "NumPatterns",	/*133 */
  "NumGrades",	/*134 */
  "WidgetType",	/*135 */
  null,	/*136 */
  "ShadowWidth",	/*137 */
  "ExactColor",	/*138 */
  "GridInterval",	/*139 */
  "InstanceArray",	/*140 */
  "Widget",	/*141 */
  "Shell",	/*142 */
  "Data",	/*143 */
  "Matrix",	/*144 */
  "DisplayName",	/*145 */
  "Display",	/*146 */
  "NoGeometry",	/*147 */
  "Limit",	/*148 */
  "Drawable",	/*149 */
  "ImageType",	/*150 */
  "ImageFile",	/*151 */
  "ReferenceType",	/*152 */
  "HistoryIndex",	/*153 */
  "EdgeType",	/*154 */
  "Rendering",	/*155 */
  "EdgeDirection",	/*156 */
  "SourcePath",	/*157 */
  "Source",	/*158 */
  "StartOrigin",	/*159 */
  "Origin",	/*160 */
  "ContainerXform",	/*161 */
  "AngleType",	/*162 */
  "Alias",	/*163 */
  "ResPath",	/*164 */
  "LinkType",	/*165 */
  "ResObj",	/*166 */
  "PreciseSize",	/*167 */
  "MinFontSize",	/*168 */
  "SplineResolution",	/*169 */
  "TrueColor",	/*170 */
  "GradientResolution",	/*171 */
  "GradientType",	/*172 */
  "GradientColor",	/*173 */
  "GradientCenter",	/*174 */
  "GradientLength",	/*175 */
  "GradientAngle",	/*176 */
  "ArrowType",	/*177 */
  "ShadowOffset",	/*178 */
  "ShadowColor",	/*179 */
  "FillDirection",	/*180 */
  "FillAmount",	/*181 */
  "RenderingAttr",	/*182 */
  "BoxAttr",	/*183 */
  "BoxOffset",	/*184 */
  "BoxEdgeColor",	/*185 */
  "XFontName",	/*186 */
  "WinFontName",	/*187 */
  "JavaFontName",	/*188 */
  "Pan",	/*189 */
  "PanX",	/*190 */
  "PanY",	/*191 */
  "PanSpacer",	/*192 */
  "ZoomEnabled",	/*193 */
  "SpanX",	/*194 */
  "SpanY",	/*195 */
  "Light",	/*196 */
  "ProcessMouse",	/*197 */
  "ZoomToMode",	/*198 */
  "ZoomFactor",	/*199 */
  "XHint",	/*200 */
  "YHint",	/*201 */
  "WidthHint",	/*202 */
  "HeightHint",	/*203 */
  "Width",	/*204 */
  "Height",	/*205 */
  "GISDisabled",	/*206 */
  "GISProjection",	/*207 */
  "GISCenter",	/*208 */
  "GISExtent",	/*209 */
  "GISStretch",	/*210 */
  "GISDataFile",	/*211 */
  "GISMapServerURL",	/*212 */
  "GISLayers",	/*213 */
  "GISVerbosity",	/*214 */
  "GISDiscardData",	/*215 */
  "GISObject",	/*216 */
  "FirstPoint",	/*217 */
  "SplineType",	/*218 */
  "GISAngle",	/*219 */
  "Tag",	/*220 */
  "Bindings",	/*221 */
  "TimerState",	/*222 */
  "Message",	/*223 */
  "MBFlag",	/*224 */
  "FontCharset",	/*225 */
  "FunctionName",	/*226 */
  "FunctionInstance",	/*227 */
  "ObjectPath",	/*228 */
  "Instance",	/*229 */
  "DrawingFile",	/*230 */
  "CoordOrigin",	/*231 */
  "ConvexType",	/*232 */
  "TextColor",	/*233 */
  "LineColor",	/*234 */
  "BoxFillColor",	/*235 */
  "ExcludeSegment",	/*236 */
  "LineHistory",	/*237 */
  "ArrowShape",	/*238 */
  "XYRatio",	/*239 */
  "AntiAliasing",	/*240 */
  "OpenGLHint",	/*241 */
  "OpenGL",	/*242 */
  "RollBack",	/*243 */
  null		/*244 */
};

/**
 * Answers whether obj accepts the code with the given data type, raising no error. Unlike the
 * getters and setters it does not swap a data point for its data_obj, so a type 3 object is
 * checked against DpAttrTable.
 */
static boolean obHasAttribute( GlgObject obj, int attr_type,
			       int attr_data_type )
{
  // The split at 20 matches obAttrNameTable, where index 20 is null and all GenericAttrTable codes
  // lie below it.
  if( attr_type < 20 )    /* Generic attributes */
    return obHasGenAttribute( obj, attr_type, attr_data_type );
  else
    return obHasSpecAttribute( obj, attr_type, attr_data_type );
}

/**
 * For code 143 it hands back the data point it was given. Any other code goes to obGetAttributeGen
 * with error reporting on, and the result is cast to GlgObject.
 */
static GlgObject obGetAttributeDP( GlgObject obj, int attr_type,
				   int attr_data_type )
{
  if( attr_type == 143 )
    return obj;
  else
    return (GlgObject) obGetAttributeGen( obj, attr_type, attr_data_type,
					  true );
}

/**
 * Common read path; report_error only decides whether a missing or mistyped attribute reaches
 * GlgGlobal.ErrorHandler, and null is returned either way.
 */
static Object obGetAttributeGen( GlgObject obj, int attr_type,
				 int attr_data_type, boolean report_error )
{
  // Only code 143 stays on the data point; any other code is read from the value the point wraps.
  if( obj.type == 3 && attr_type != 143 )
    obj = ((GlgDataPoint)obj).data_obj;

  if( attr_type < 20 )
    return obGetGenAttribute( obj, attr_type, attr_data_type, report_error );
  else
    return obGetSpecAttribute( obj, attr_type, attr_data_type, report_error );
}

/**
 * Overload for plain numbers: it wraps the number in a GlgDouble from GlgUtil.NewDoubleValue and
 * sets it through the Object overload. It then hands the wrapper to GlgUtil.FreeCacheObject with
 * GlgGlobal.double_array and zeroes it, so the wrapper only holds the number while the call runs.
 * The status of the set is returned unchanged.
 */
static boolean obSetAttribute( GlgObject obj, int attr_type,
			       int attr_data_type, double data_slot )
{
  GlgDouble new_data = GlgUtil.NewDoubleValue( data_slot );
  boolean status = obSetAttribute( obj, attr_type, attr_data_type, new_data );

  // The release step runs only when NewDoubleValue returned a wrapper.
  if( new_data != null )
  {
    GlgUtil.FreeCacheObject( GlgGlobal.double_array, new_data );
    new_data.dvalue = 0.;
    new_data = null;
  }

  return status;
}

/**
 * Write path with the same data point redirection as obGetAttributeGen; unlike the read path,
 * every failure here is reported.
 */
static boolean obSetAttribute( GlgObject obj, int attr_type,
			       int attr_data_type, Object new_data )
{
  if( obj.type == 3 && attr_type != 143 )
    obj = ((GlgDataPoint)obj).data_obj;

  if( attr_type < 20 )
    return obSetGenAttribute( obj, attr_type, attr_data_type, new_data );
  else
    return obSetSpecAttribute( obj, attr_type, attr_data_type, new_data );
}

/**
 * Finds attr_type in GenericAttrTable and requires an exact data type match, so 0 is no wildcard
 * here as it is in obHasSpecAttribute. It then admits the codes whose getters and setters cast obj
 * to GlgDrawable only at class_level 3 or more. Since both call this check first, those casts run
 * only at that level.
 */
static boolean obHasGenAttribute( GlgObject obj, int attr_type,
				  int attr_data_type )
{
  GlgAttributeRecord[] attr_ptr=GenericAttrTable;
  int i=0;
  
  // Stops on the matching record or on the all-zero terminator.
  while( attr_ptr[i].attr_type != 0 && attr_ptr[i].attr_type != attr_type )
    i++;

  // A code not in the table leaves i on the terminator, whose attr_type differs, so this fails; a
  // listed code with another data type fails too. Example: code 1 asked with data type 1 fails,
  // because its record carries 2.
  if( attr_ptr[i].attr_type != attr_type || 
      attr_ptr[i].attr_data_type != attr_data_type )
    return false;

  switch( attr_type ) 
  {
  // Xform is allowed for any object with positive class_level, and also for type 2 objects
  // whatever their class_level.
  case 2:
    if( obj.class_level <= 0 && obj.type != 2 )
      return false;
    break;
  // Visibility is kept on drawables only, that is class_level 3 or more.
  case 6: 
    if( obj.class_level < 3 )
      return false;
    break;
  // History, CustomData, Aliases, NoCustomDataSetup and DataSlot share the drawable gate.
  case 9:
  case 16:
  case 17:
  case 18:
  case 19:
    if( obj.class_level < 3 )
      return false;
    break;
  default:
    break;
  }

  return true;
}

/**
 * Returns reference slots (name, xform, visibility, history, custom data, aliases, data slot) as
 * stored. Flags and the object type come back as new GlgDouble values from GlgUtil.NewDoubleValue,
 * with booleans mapped to 1 or 0.
 */
static Object obGetGenAttribute( GlgObject obj, int attr_type,
				 int attr_data_type, boolean report_error )
{
  if( !obHasGenAttribute( obj, attr_type, attr_data_type ) )
  {
    // Only this availability failure honours report_error; the default branch below reports
    // regardless.
    if( report_error )
      GlgGlobal.ErrorHandler( "Can't find attribute or invalid attribute type assumption.", false );
    return null;
  }

  switch( attr_type )
  {
  case 1:
    return obj.name;

  case 2:
    return obj.xform;

  case 4:
    // Booleans come back as 1 or 0, the same convention the setter reads back by truncating to
    // int.
    return GlgUtil.NewDoubleValue( obj.has_resources ? 1 : 0 );

  case 5:
    return GlgUtil.NewDoubleValue( obj.is_not_resource ? 1 : 0 );

  case 6:
    return ((GlgDrawable)obj).visibility;

  case 7:
    // is_not_selectable and is_global are passed on as stored, not mapped to 1 or 0.
    return GlgUtil.NewDoubleValue( obj.is_not_selectable );

  case 8:
    return GlgUtil.NewDoubleValue( obj.is_global );

  case 9:
    return ((GlgDrawable)obj).history;

  case 10:
    return GlgUtil.NewDoubleValue( obj.xform_mt ? 1 : 0 );

  case 11:
    return GlgUtil.NewDoubleValue( obj.type );

  case 12:
    return GlgUtil.NewDoubleValue( obj.hi_setup ? 1 : 0 );

  case 13:
    return GlgUtil.NewDoubleValue( obj.hi_valid ? 1 : 0 );

  case 14:
    return GlgUtil.NewDoubleValue( obj.di_setup ? 1 : 0 );

  case 15:
    return GlgUtil.NewDoubleValue( obj.setup_valid ? 1 : 0 );

  case 16:
    return ((GlgDrawable)obj).custom_data;

  case 17:
    return ((GlgDrawable)obj).aliases;

  case 18:
    return GlgUtil.NewDoubleValue( ((GlgDrawable)obj).no_custom_data_setup ?
				   1 : 0 );

  case 19:
    return ((GlgDrawable)obj).data_slot;
    
  default:
    GlgGlobal.ErrorHandler( "Can't find attribute or invalid attribute type assumption.", false );
  }

  return null;
}

/**
 * Writes one generic slot after the same availability check as the getter, and reports every
 * failure. Numeric codes read data_slot as a GlgDouble, object codes as a GlgObject and code 1 as
 * a String. These casts are unchecked, so callers must pass the matching class.
 */
static boolean obSetGenAttribute( GlgObject obj, int attr_type,
				  int attr_data_type, Object data_slot )
{
  if( !obHasGenAttribute( obj, attr_type, attr_data_type ) )
  {
    GlgGlobal.ErrorHandler( "Can't find attribute or invalid attribute type assumption.", false );
    return false;
  }

  switch( attr_type )
  {
  case 1:
    obj.name = (String)data_slot;
    return true;

  case 2:
      // Null clears the transform; a non-null value must be a type 6 object or it is rejected.
      if( data_slot != null && ((GlgObject)data_slot).type != 6 )
      {
	GlgGlobal.ErrorHandler( "New attribute object is not of the correct type.", true);
	return false;
      }
      obj.xform = (GlgObject)data_slot;
      return true;

  case 4:
    // The value is truncated before the test, so 0.7 becomes 0 and clears the flag, while 2.0 or
    // -1.0 set it.
    if( (int)((GlgDouble)data_slot).dvalue == 0 )
      obj.has_resources = false;
    else
      obj.has_resources = true;
    return true;

  case 5:
    if( (int)((GlgDouble)data_slot).dvalue == 0 )
      obj.is_not_resource = false;
    else
      obj.is_not_resource = true;
    return true;

  case 6:
    // Visibility is never swapped as an object. A data point argument is unwrapped to its
    // data_obj, and the value must match the current one in object type and in data type. It is
    // then placed as the data_obj of the existing visibility point, so anything holding that point
    // sees the new value.
    if( data_slot == null )
    {
      GlgGlobal.ErrorHandler( "Can't use null as an attribute.", true );
      return false;
    }
    if( ((GlgObject)data_slot).type == 3 )
      data_slot = ((GlgDataPoint)data_slot).data_obj;

    // Compares with the data_obj held inside the current visibility point, which this cast expects
    // to be a GlgDataPoint.
    if( ((GlgObject)data_slot).type !=
	((GlgDataPoint)((GlgDrawable) obj).visibility).data_obj.type )
    {
      GlgGlobal.ErrorHandler( "New attribute object is not of the correct type.", true );
      return false;
    }
    // The second check reads type through GlgDataValue casts and is reported as a data type
    // mismatch, apart from the object type check above.
    if( ((GlgDataValue)data_slot).type !=
	((GlgDataValue)((GlgDataPoint)((GlgDrawable)obj).visibility).data_obj).type )
    {
      GlgGlobal.ErrorHandler( "New attribute object is not of the correct data type.", true );
      return false;
    }
    ((GlgDataPoint)((GlgDrawable)obj).visibility).data_obj = (GlgObject)data_slot;
    return true;

  case 7:
    // Narrowed to byte with no range check: 1.9 stores 1, and 300.0 becomes 300 and then 44 by
    // byte wrap-around.
    obj.is_not_selectable = (byte) ((GlgDouble)data_slot).dvalue;
    return true;

  case 8:
    obj.is_global = (byte) ((GlgDouble)data_slot).dvalue;
    return true;

  case 9:
    ((GlgDrawable)obj).history = (GlgObject)data_slot;
    return true;

  case 10:
    if( (int)((GlgDouble)data_slot).dvalue == 0 )
      obj.xform_mt = false;
    else
      obj.xform_mt = true;
    return true;

  // Codes 11 to 15 can be read through obGetGenAttribute but are refused here with an error and
  // false.
  case 11:
  case 12:
  case 13:
  case 14:
  case 15:
    GlgGlobal.ErrorHandler( "Can't change object type: read-only attribute.", false );
    return false;

  case 16:
    ((GlgDrawable)obj).custom_data = (GlgObject)data_slot;
    return true;

  case 17:
    ((GlgDrawable)obj).aliases = (GlgObject)data_slot;
    return true;

  case 18:
    if( (int)((GlgDouble)data_slot).dvalue == 0 )
      ((GlgDrawable)obj).no_custom_data_setup = false;
    else
      ((GlgDrawable)obj).no_custom_data_setup = true;
    return true;

  // Stored as given with no type check, so whatever class the caller passes is what
  // obGetGenAttribute returns for code 19.
  case 19:
    ((GlgDrawable)obj).data_slot = data_slot;
    return true;

  default:
    GlgGlobal.ErrorHandler( "Can't find attribute or invalid attribute type assumption.", false );
    return false;
  }
}

/**
 * Checks only the table for obj.type, which must lie in 0 to 35, the range of obAttrTable; types
 * 4, 7 and 28 have no table and get false. A data type of 0 matches any listed data type. Example:
 * a type 8 object asked for code 33 passes with data type 0 or 1 and fails with 3.
 */
static boolean obHasSpecAttribute( GlgObject obj, int attr_type,
				   int attr_data_type )
{
  GlgAttributeRecord attr_ptr[] = obAttrTable[obj.type];
  int i=0;
  
  if( attr_ptr == null ) /* No special attributes for this object */
    return false;

  // Ends on the match or on the terminator; the test below rejects the terminator whenever a
  // non-zero code was asked for.
  while( attr_ptr[i].attr_type != 0 && 
	 attr_ptr[i].attr_type != attr_type ) i++;
  if( attr_ptr[i].attr_type != attr_type ||
      ( attr_ptr[i].attr_data_type != attr_data_type &&
	attr_data_type != 0 ) )
    return false;
  else
    return true;
}

/**
 * After the table check the value comes from the object's own GetSpecAttribute, so every type that
 * has a table must implement GlgInterface.
 */
static Object obGetSpecAttribute( GlgObject obj, int attr_type,
				  int attr_data_type, boolean report_error )
{
  if( !obHasSpecAttribute( obj, attr_type, attr_data_type ) )
  {
    if( report_error )
      GlgGlobal.ErrorHandler( "Can't find attribute or invalid attribute type assumption.", false );
    return null;
  }

  return ((GlgInterface)obj).GetSpecAttribute( attr_type );
}

/**
 * Always reports a refused code, and passes the value to SetSpecAttribute only once the table
 * admits the code; checking the value itself is left to that method.
 */
static boolean obSetSpecAttribute( GlgObject obj, int attr_type,
				   int attr_data_type, Object data_slot )
{
  if( !obHasSpecAttribute( obj, attr_type, attr_data_type ) )
  {
    GlgGlobal.ErrorHandler( "Can't find attribute or invalid attribute type assumption", false );
    return false;
  }

  return ((GlgInterface)obj).SetSpecAttribute( attr_type, data_slot );
}

/**
 * Resolves an attribute name to its code, scanning the object's own table first and
 * GenericAttrTable second. The first record whose obAttrNameTable name equals name wins, and its
 * data type goes into attr_data_type_p.lvalue. If nothing matches it returns 0 and leaves
 * attr_data_type_p untouched. Example: "Name" on an object whose table lacks code 1 finds nothing
 * in pass 0, then pass 1 returns 1 with data type 2.
 */
static int obGetAttrTypeByName( GlgObject obj, String name, GlgObjectRef attr_data_type_p )
{
  int pass, i, attr_type;
  GlgAttributeRecord[] attr_list;

  // Mirrors the read path: only "Data", code 143, is resolved on the data point; every other name
  // is resolved against the table of its data_obj's type.
  if( obj.type == 3 && !"Data".equals( name ) )
    obj = ((GlgDataPoint)obj).data_obj;

  for( pass=0 ; pass<2 ; pass++ )
  {
    // Types with a null entry in obAttrTable go straight to the generic pass.
    if( pass == 0 ) attr_list = obAttrTable[ obj.type ];
    else attr_list = GenericAttrTable;
  
    if( attr_list != null )
    {  
      for( i=0 ; true ; i++ )
      {
	attr_type = attr_list[ i ].attr_type;
	if( attr_type == 0 )
	  break;

	// The null test covers the empty slots of obAttrNameTable; names are compared
	// case-sensitively.
	if( obAttrNameTable[ attr_type ] != null &&
	    obAttrNameTable[ attr_type ].equals( name ) )
	{
	  // The data type reported is that of the record that matched, so a match on 230 returns code
	  // 157 with 230's data type.
	  attr_data_type_p.lvalue = attr_list[ i ].attr_data_type;
	  if( attr_type == 230 )   /* DrawingFile is reported as SourcePath */
	    attr_type = 157;
	  return attr_type;
	}
      }
    }
  }

  return 0;
}

/**
 * Finds which slot of parent_obj holds obj by comparing references and returns that code, or 0.
 * With user_only_attr false it tries the generic slots first: xform, then, for drawables,
 * visibility, history, custom data and aliases. Then each data type 1 record in the parent's table
 * is fetched through obGetSpecAttribute and compared, and the first match wins.
 */
static int obGetParentAttrType( GlgObject obj, GlgObject parent_obj,
				boolean user_only_attr )
{
  GlgAttributeRecord[] attr_list; 
  int i;

  if( obj == null || parent_obj == null )
    return 0;

  if( !user_only_attr )
  {
    if( obj == parent_obj.xform )
      return 2;
    // Drawable slots are read only at class_level 3 or more, the same gate obHasGenAttribute
    // applies.
    if( parent_obj.class_level >= 3 )
    {
      if( obj == ((GlgDrawable)parent_obj).visibility )
	return 6;
      if( obj == ((GlgDrawable)parent_obj).history )
	return 9;
      if( obj == ((GlgDrawable)parent_obj).custom_data )
	return 16;
      if( obj == ((GlgDrawable)parent_obj).aliases )
	return 17;
    }
  }

  attr_list = obAttrTable[ parent_obj.type ];
  if( attr_list == null )
    return 0;
  // Records with any data type other than 1 are skipped before any fetch.
  for( i=0 ; attr_list[ i ].attr_type != 0 ; i++ )
  {
    if( attr_list[ i ].attr_data_type != 1 )
      continue;
    // Each code comes from the parent's own table, so the availability check in obGetSpecAttribute
    // finds the same record and raises no error, even with report_error set.
    if( obj == obGetSpecAttribute( parent_obj, attr_list[ i ].attr_type,
				   attr_list[ i ].attr_data_type, true ) )
      return attr_list[ i ].attr_type;
  }
  
  return 0;
}

/**
 * True only when obj fills one of parent_obj's data type 1 table slots. With user_only_attr true,
 * generic slots such as xform or visibility do not count.
 */
static boolean obIsParentAttr( GlgObject obj, GlgObject parent_obj )
{
  int attr_type = obGetParentAttrType( obj, parent_obj, true );

  if( attr_type != 0 )
    return true;
  else
    return false;
}

/**
 * Works out which attribute code governs obj's palette by climbing from obj through its parents,
 * and can report the drawable that owns that attribute. Every path that cannot decide breaks out
 * of not_found, which clears attr_obj_p.ptr and returns 0. With attr_obj_p null, a decided code is
 * returned as is. Otherwise an owner is set only for the codes listed below, and a listed code
 * with no drawable owner still ends as 0.
 */
static int obGetAttrPaletteType( GlgObject obj, GlgObjectRef attr_obj_p )
{
  GlgObject parent = null;
  int attr_type = 0;

  not_found:
  {
    // An object with hi_setup false or no parent has no palette type.
    if( obj == null || !obj.hi_setup || obj.parent == null )
      break not_found;

    switch( obj.type )
    {
    case 2:
    {
      GlgObject container = obj.parent;

      // With several parents, obj.parent is a container of them: type 10 is walked as a GlgList
      // and anything else as a GlgDynArray. The first parent giving a non-zero palette type wins;
      // if none does, the result is 0.
      if( obj.multi_parent ) /* Several parents: check each of them */
      {
	// The container's iteration cursor is shared state: this walk resets it here and advances it
	// for each parent visited.
	if( container.type == 10 )
	  ((GlgList)container).current_index =
	    ((GlgList)container).start;
	else
	  ((GlgDynArray)container).current_index = -1;

	int size =
	  container.type == 10 ?
	  ((GlgList)container).size : ((GlgDynArray)container).size;

	int i;
	for( i=0 ; i<size ; i++ )
	{
	  Object el;

	  if( container.type == 10 )
	    el = ((GlgList)container).lsGetElemSetNext();
	  else
	    el = ((GlgDynArray)container).array[ ++((GlgDynArray)container).current_index ];

	  int palette_type = obGetAttrPaletteType( (GlgObject) el, attr_obj_p );

	  if( palette_type != 0 )
	    return palette_type;
	}

	break not_found;
      }
      // A single parent is asked in turn, so the object takes its parent's answer.
      return obGetAttrPaletteType( container, attr_obj_p );
    }

    // For a data point, the code of the parent slot holding it decides; generic slots count
    // because user_only_attr is false here.
    case 3:
      parent = GlgHUtil.obGetParent( obj );
      if( parent == null )
	break not_found;

      attr_type = obGetParentAttrType( obj, parent, false );
      switch( parent.type )
      {
      // Under a transform, the transform's own palette type is used if the transform lets this
      // code inherit and that yields non-zero. Failing that, the value palette code 244 applies
      // only when xfUseValuePalette accepts the code.
      case 6:
	if( ((GlgXform)parent).xfAttrInheritParentPaletteType( attr_type ) )
	{
	  int palette_type = obGetAttrPaletteType( parent, attr_obj_p );
	  if( palette_type != 0 )
	    return palette_type; 
	}

	if( ((GlgXform)parent).xfUseValuePalette( attr_type ) )
	  attr_type = 244; /* Use palette value for this attr */
	else
	  break not_found;
	break;

      case 9:
      case 10:
	// Under a type 9 or 10 parent, a point held as visibility returns 6 at once, before attr_obj_p
	// is touched; any other point takes the parent's palette type.
	if( attr_type == 6 )
	  return attr_type;

	return obGetAttrPaletteType( parent, attr_obj_p );

      // Under other parents the slot code stands and goes on to the owner check below.
      default:
	break;
      }
      break;

    case 6:
      parent = GlgHUtil.obGetParent( obj );
      if( parent == null )
	break not_found;

      // A transform inside a type 2 or 6 parent takes its parent's answer; otherwise its role
      // picks the code. Example: role 2 under a type 8 parent gives 33, named FillColor in
      // obAttrNameTable.
      switch( parent.type )
      {
      case 2:
      case 6:
	return obGetAttrPaletteType( parent, attr_obj_p );

      default:
	switch( ((GlgXform)obj).role )
	{
	case 1:
	  attr_type = 26;
	  break;
	case 2:
	  attr_type = 33;
	  break;
	case 3:
	  attr_type = 35;
	  break;
	case 4:
	  attr_type = 36;
	  break;
	case 5:
	  attr_type = 39;
	  break;
	case 6:
	  attr_type = 40;
	  break;
	case 7:
	case 8:
	case 9:
	  // Roles 7 to 9 have no palette type.
	  break not_found;
	default:
	  // An unknown role is reported and leaves attr_type at 0, which is not in the owner list, so
	  // the call returns 0 with attr_obj_p.ptr cleared.
	  GlgGlobal.ErrorHandler( "Invalid default case.", true );
	  break;
	}
	break;
      }
      break;

    // Types 9 and 10 under a transform follow the same inherit-then-value-palette rule as data
    // points; under any other parent they take the parent's answer.
    case 9:
    case 10:
      parent = GlgHUtil.obGetParent( obj );
      if( parent == null )
	break not_found;

      if( parent.type == 6 )
      {
	attr_type = obGetParentAttrType( obj, parent, false );

	if( ((GlgXform)parent).xfAttrInheritParentPaletteType( attr_type ) )
	{
	  int palette_type = obGetAttrPaletteType( parent, attr_obj_p );
	  if( palette_type != 0 )
	    return palette_type; 
	}

	if( !((GlgXform)parent).xfUseValuePalette( attr_type ) )
	  break not_found;
	attr_type = 244;
      }
      else
	return obGetAttrPaletteType( parent, attr_obj_p );

      break;

    default:
      break not_found;
    }

    // Without an owner reference only the code is wanted, so codes outside the owner list are
    // returned here too.
    if( attr_obj_p == null )
      return attr_type;

    /* Only these attribute types report the owner object. */
    if( attr_type != 26 &&
	attr_type != 33 &&
	attr_type != 32 &&
	attr_type != 234 &&
	attr_type != 233 &&
	attr_type != 31 &&
	attr_type != 173 &&
	attr_type != 179 &&
	attr_type != 185 &&
	attr_type != 235 &&
	attr_type != 35 &&
	attr_type != 36 &&
	attr_type != 39 &&
	attr_type != 40 &&
	attr_type != 168 )
    {
      // Codes outside the list, 244 among them, return with the owner slot cleared.
      attr_obj_p.ptr = null;
      return attr_type;
    }

    // A code found on a type 32 or 33 object is credited to that object's parent one level up.
    // Example: a point in slot 179 of a type 32 object reports that object's parent as owner, if
    // it is a drawable.
    if( parent != null && (parent.type == 32 || parent.type == 33) )
      parent = GlgHUtil.obGetParent( parent );
    // Only drawables, class_level 3 or more, count as owners; otherwise control leaves the block
    // and 0 is returned, even though a code was found.
    if( parent != null && parent.class_level >= 3 )
    {
      attr_obj_p.ptr = parent;
      return attr_type;
    }
  }

  // Shared exit for every break out of not_found.
  if( attr_obj_p != null )
    attr_obj_p.ptr = null;
  return 0;
}

/**
 * Builds a list of named placeholder entries, one for each browsable data type 1 attribute of obj,
 * then Visibility for drawables. It returns null when obj is null, its type has no table, or
 * nothing qualifies. With check_tail each attribute is fetched and obAddTail decides its entry's
 * tail flag; without it no entry is flagged.
 */
static GlgObject obGetBrowseAttrList( GlgObject obj, boolean check_tail )
{
  GlgAttributeRecord[] attr_list;
  GlgObject al;

  if( obj == null )
    return null;

  // A reference whose own type field is 2 is listed from ContainerAttrTable instead of
  // ReferenceAttrTable.
  if( obj.type == 1 && ((GlgReference) obj).type == 2 )
    attr_list = ContainerAttrTable;
  else
    attr_list = obAttrTable[ obj.type ];

  if( attr_list == null )
    return null;

  al = null;

  for( int i=0 ; attr_list[ i ].attr_type != 0 ; i++ )
  {
    // Records with browse 0, or with a data type other than 1, are left out.
    if( attr_list[ i ].browse == 0 ||
	attr_list[ i ].attr_data_type != 1 )
      continue;

    String name =  obAttrNameTable[ attr_list[ i ].attr_type ];
    if( check_tail )
    {
      // Fetched with data type 1, the same type the filter above requires, so the availability
      // check passes.
      GlgObject attr = (GlgObject) obGetAttributeGen( obj, attr_list[ i ].attr_type,
					1, true );
      if( obAddTail( attr ) )
	al = AddDefAttribute( al, name, true );
      else
	al = AddDefAttribute( al, name, false );
    }
    else al = AddDefAttribute( al, name, false );
  }

  // Visibility is generic and in no per-type table, so for drawables it is appended last here.
  if( obj.class_level >= 3 )
  {
    String name = "Visibility";
    GlgObject attr = ((GlgDrawable)obj).visibility;

    if( check_tail )
    {
      if( obAddTail( attr ) )
	al = AddDefAttribute( al, name, true );
      else
	al = AddDefAttribute( al, name, false );
    }
    else al = AddDefAttribute( al, name, false );
  }

  return al;
}

/**
 * Decides whether a browse entry gets a tail: null never does, a type 2 value follows its own
 * has_resources, a data point follows its data_obj's has_resources, and any other object always
 * does.
 */
static boolean obAddTail( GlgObject attr )
{
  if( attr == null )
    return false;

  switch( attr.type )
  {
  case 2:
    return attr.has_resources;

  case 3:
    return ((GlgDataPoint)attr).data_obj.has_resources;

  default:
    return true;
  }
}

/**
 * Appends one placeholder GlgDDataValue named name, creating a GlgList(6) on the first call; the
 * tail flag rides on the placeholder's has_resources. Callers must keep the returned list, since a
 * null input yields a new one.
 */
static GlgObject AddDefAttribute( GlgObject list, String name,
				  boolean add_tail )
{
  if( list == null )
    list =
      new GlgList( 6 );

  GlgObject t = new GlgDDataValue( null );
  t.name = name;
  if( add_tail )
    t.has_resources = true;

  ((GlgContainer)list).Add( t, 0, 0, null, null );

  return list;
}

/**
 * Installs a value into attr, which is taken to be a GlgDataPoint. A data point argument is
 * unwrapped and its data_obj used, a type 2 object is stored directly, and null or any other type
 * is reported and refused with false.
 */
static boolean SetAttr( GlgObject attr, Object data_slot )
{
  if( data_slot != null )
  {
    switch( ((GlgObject)data_slot).type )
    {
    case 3:
      // The value is assigned by reference, so the source point and attr then hold the same
      // object.
      data_slot = ((GlgDataPoint)data_slot).data_obj;
      ((GlgDataPoint)attr).data_obj = (GlgObject)data_slot;
      return true;
    case 2:
      ((GlgDataPoint)attr).data_obj = (GlgObject)data_slot;
      return true;
    default:
      break;
    }
  }

  GlgGlobal.ErrorHandler( "Invalid attribute value", false );
  return false;
}

}
