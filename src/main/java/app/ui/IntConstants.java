package app.ui;

/**
 * Shared boxed Integer constants. As interface fields they are implicitly public, static and
 * final, and Start reaches them by implementing this interface. Each one is made with new Integer,
 * so it is a distinct object. Compare with equals or intValue, never ==, not even against another
 * constant of the same number such as VALUE_1 and INDEX_1.
 */
public interface IntConstants {
   Integer VALUE_1 = new Integer(1);
   Integer VALUE_2 = new Integer(2);
   Integer VALUE_3 = new Integer(3);
   Integer VALUE_4 = new Integer(4);
   Integer VALUE_5 = new Integer(5);
   Integer VALUE_6 = new Integer(6);
   Integer VALUE_7 = new Integer(7);
   Integer VALUE_8 = new Integer(8);
   Integer VALUE_9 = new Integer(9);
   Integer VALUE_10 = new Integer(10);
   Integer VALUE_11 = new Integer(11);
   Integer VALUE_12 = new Integer(12);
   Integer VALUE_13 = new Integer(13);
   Integer VALUE_14 = new Integer(14);
   Integer VALUE_15 = new Integer(15);
   Integer VALUE_16 = new Integer(16);
   Integer VALUE_17 = new Integer(17);
   Integer VALUE_18 = new Integer(18);
   Integer VALUE_19 = new Integer(19);
   Integer VALUE_20 = new Integer(20);
   Integer VALUE_21 = new Integer(21);
   Integer VALUE_22 = new Integer(22);
   Integer VALUE_23 = new Integer(23);
   Integer VALUE_24 = new Integer(24);
   Integer VALUE_25 = new Integer(25);
   Integer VALUE_26 = new Integer(26);
   Integer VALUE_27 = new Integer(27);
   Integer VALUE_28 = new Integer(28);
   Integer VALUE_29 = new Integer(29);
   Integer VALUE_30 = new Integer(30);
   Integer VALUE_31 = new Integer(31);
   Integer VALUE_32 = new Integer(32);
   Integer VALUE_33 = new Integer(33);
   Integer VALUE_34 = new Integer(34);
   Integer VALUE_35 = new Integer(35);
   Integer VALUE_36 = new Integer(36);
   Integer VALUE_37 = new Integer(37);
   Integer VALUE_38 = new Integer(38);
   Integer VALUE_39 = new Integer(39);
   Integer VALUE_40 = new Integer(40);
   Integer VALUE_41 = new Integer(41);
   Integer VALUE_42 = new Integer(42);
   Integer VALUE_43 = new Integer(43);
   Integer VALUE_44 = new Integer(44);
   Integer VALUE_45 = new Integer(45);
   Integer VALUE_46 = new Integer(46);
   Integer VALUE_47 = new Integer(47);
   Integer VALUE_48 = new Integer(48);
   Integer VALUE_49 = new Integer(49);
   Integer VALUE_50 = new Integer(50);
   Integer VALUE_51 = new Integer(51);
   Integer VALUE_52 = new Integer(52);
   Integer VALUE_53 = new Integer(53);
   Integer VALUE_54 = new Integer(54);
   Integer VALUE_55 = new Integer(55);
   Integer VALUE_56 = new Integer(56);
   Integer VALUE_57 = new Integer(57);
   Integer VALUE_58 = new Integer(58);
   Integer VALUE_59 = new Integer(59);
   Integer VALUE_60 = new Integer(60);
   Integer VALUE_61 = new Integer(61);
   Integer VALUE_62 = new Integer(62);
   Integer VALUE_63 = new Integer(63);
   Integer VALUE_64 = new Integer(64);
   Integer VALUE_65 = new Integer(65);
   Integer VALUE_66 = new Integer(66);
   Integer VALUE_67 = new Integer(67);
   /**
    * No constant exists for 68. The VALUE_ series also skips 73, 90, 93 to 95, 101 and 102, and
    * jumps from 121 to 163, so check that a name exists before relying on it.
    */
   Integer VALUE_69 = new Integer(69);
   Integer VALUE_70 = new Integer(70);
   Integer VALUE_71 = new Integer(71);
   Integer VALUE_72 = new Integer(72);
   Integer VALUE_74 = new Integer(74);
   Integer VALUE_75 = new Integer(75);
   Integer VALUE_76 = new Integer(76);
   Integer VALUE_77 = new Integer(77);
   Integer VALUE_78 = new Integer(78);
   Integer VALUE_79 = new Integer(79);
   Integer VALUE_80 = new Integer(80);
   Integer VALUE_81 = new Integer(81);
   Integer VALUE_82 = new Integer(82);
   Integer VALUE_83 = new Integer(83);
   Integer VALUE_84 = new Integer(84);
   Integer VALUE_85 = new Integer(85);
   Integer VALUE_86 = new Integer(86);
   Integer VALUE_87 = new Integer(87);
   Integer VALUE_88 = new Integer(88);
   Integer VALUE_89 = new Integer(89);
   Integer VALUE_91 = new Integer(91);
   Integer VALUE_92 = new Integer(92);
   Integer VALUE_96 = new Integer(96);
   Integer VALUE_97 = new Integer(97);
   Integer VALUE_98 = new Integer(98);
   Integer VALUE_99 = new Integer(99);
   Integer VALUE_100 = new Integer(100);
   Integer VALUE_103 = new Integer(103);
   Integer VALUE_104 = new Integer(104);
   Integer VALUE_105 = new Integer(105);
   Integer VALUE_106 = new Integer(106);
   Integer VALUE_107 = new Integer(107);
   Integer VALUE_108 = new Integer(108);
   Integer VALUE_109 = new Integer(109);
   Integer VALUE_110 = new Integer(110);
   Integer VALUE_111 = new Integer(111);
   Integer VALUE_112 = new Integer(112);
   Integer VALUE_113 = new Integer(113);
   Integer VALUE_114 = new Integer(114);
   Integer VALUE_115 = new Integer(115);
   Integer VALUE_116 = new Integer(116);
   Integer VALUE_117 = new Integer(117);
   Integer VALUE_118 = new Integer(118);
   Integer VALUE_119 = new Integer(119);
   Integer VALUE_120 = new Integer(120);
   Integer VALUE_121 = new Integer(121);
   Integer VALUE_163 = new Integer(163);
   /**
    * The INDEX_ series runs from 0 to 22, overlapping the VALUE_ numbers from 1 on. An INDEX_ and
    * a VALUE_ of equal number are equal by equals but not by ==.
    */
   Integer INDEX_0 = new Integer(0);
   Integer INDEX_1 = new Integer(1);
   Integer INDEX_2 = new Integer(2);
   Integer INDEX_3 = new Integer(3);
   Integer INDEX_4 = new Integer(4);
   Integer INDEX_5 = new Integer(5);
   Integer INDEX_6 = new Integer(6);
   Integer INDEX_7 = new Integer(7);
   Integer INDEX_8 = new Integer(8);
   Integer INDEX_9 = new Integer(9);
   Integer INDEX_10 = new Integer(10);
   Integer INDEX_11 = new Integer(11);
   Integer INDEX_12 = new Integer(12);
   Integer INDEX_13 = new Integer(13);
   Integer INDEX_14 = new Integer(14);
   Integer INDEX_15 = new Integer(15);
   Integer INDEX_16 = new Integer(16);
   Integer INDEX_17 = new Integer(17);
   Integer INDEX_18 = new Integer(18);
   Integer INDEX_19 = new Integer(19);
   Integer INDEX_20 = new Integer(20);
   Integer INDEX_21 = new Integer(21);
   Integer INDEX_22 = new Integer(22);
}
