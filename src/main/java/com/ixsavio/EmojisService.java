/*
 * Holds static lookup tables of emoji and sound-emoticon codes and converts between their forms:
 * an HTML image tag, a Unicode character and plain text. It also keeps a recent-emoji history in
 * shared preferences and draws the icon bitmaps for sound items. Message text carries each emoji
 * as an <img src="code"> tag. convierteEmojiToUnicode_HTML and convierteEmojiTo_PlanText scan the
 * five emoji tables in a fixed order and rewrite every exact tag, the first through getUnicodeChar
 * and the second from the row's text form or name. The history is a comma-terminated string under
 * HISTORICO_EMOJIS in the twinsetting preferences; setHistoricoEmojis writes it and
 * getHistoricoEmojis splits it back. Sound icons come from getImageID_FOR_EMOTISONO, which the
 * TWINSOUND renderer calls when no resource id is given; many methods swallow exceptions and
 * return an empty string, null or a default resource.
 */
package com.ixsavio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.norlanex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;

/**
 * Utilidad que obtiene toda la informacion que manejará el sistema para poder tratar y enviar los emoticonos
 * 
 * Toda la tabla de emoticonos gestionada
 * Toda la tabla de EMOTISONO gestionada
 *
 */
public class EmojisService {

	/**
	 * Each row of the five emoji tables has four strings: a running number, the code used as the
	 * src of an <img> tag, a name, and a text form. The conversion methods read fields 1, 2 and 3;
	 * field 0 is never consulted. Only this first table has non-empty text forms, and
	 * convierteEmojiTo_PlanText prefers them over the name, so the tag for "emo1f604" becomes ":)"
	 * while a row with an empty field 3 becomes its bracketed name.
	 */
	public static String emoticonos_1[][] = {{"1","emo1f604","smile",":)"},{"2","emo1f603","smiley",":)"},{"3","emo1f600","grinning",":D"},{"4","emo1f60a","blush",""},{"5","emo263a","relaxed",""},
	{"6","emo1f609","wink",";)"},{"7","emo1f60d","heart_eyes",""},{"8","emo1f618","kissing_heart",":*"},{"9","emo1f61a","kissing_closed_eyes",""},{"10","emo1f617","kissing",""},{"11","emo1f619","kissing_smiling_eyes",""},
	{"12","emo1f61c","stuck_out_tongue_winking_eye",";p"},{"13","emo1f61d","stuck_out_tongue_closed_eyes",""},{"14","emo1f61b","stuck_out_tongue",":p"},
	{"15","emo1f633","flushed",":$"},{"16","emo1f601","grin",""},{"17","emo1f614","pensive",""},{"18","emo1f60c","relieved",""},{"19","emo1f612","unamused",""},{"20","emo1f61e","disappointed",":("},
	{"21","emo1f623","persevere",""},{"22","emo1f622","cry",":\'("},{"23","emo1f602","joy",":\')"},{"24","emo1f62d","sob",":\'("},{"25","emo1f62a","sleepy",""},{"26","emo1f625","disappointed_relieved",""},
	{"27","emo1f630","cold_sweat",""},{"28","emo1f605","sweat_smile","\':)"},{"29","emo1f613","sweat","\':("},{"30","emo1f629","weary",""},{"31","emo1f62b","tired_face",""},{"32","emo1f628","fearful",""},
	{"33","emo1f631","scream",""},{"34","emo1f620","angry",">:("},{"35","emo1f621","rage",""},{"36","emo1f624","triumph",""},{"37","emo1f616","confounded",""},{"38","emo1f606","laughing",">:)"},
	{"39","emo1f60b","yum",""},{"40","emo1f637","mask",""},{"41","emo1f60e","sunglasses","B-)"},{"42","emo1f634","sleeping",""},{"43","emo1f635","dizzy_face","#-)"},{"44","emo1f632","astonished",""},
	{"45","emo1f61f","worried",""},{"46","emo1f626","frowning",""},{"47","emo1f627","anguished",""},{"48","emo1f608","smiling_imp",""},{"49","emo1f47f","imp",""},{"50","emo1f62e","open_mouth",":-O"},
	{"51","emo1f62c","grimacing",""},{"52","emo1f610","neutral_face",""},{"53","emo1f615","confused",">:"},{"54","emo1f62f","hushed",""},{"55","emo1f636","no_mouth",":-X"},{"56","emo1f607","innocent","O:-)"},
	{"57","emo1f60f","smirk",""},{"58","emo1f611","expressionless","-_-"},{"59","emo1f472","man_with_gua_pi_mao",""},{"60","emo1f473","man_with_turban",""},
	{"61","emo1f46e","cop",""},{"62","emo1f477","construction_worker",""},{"63","emo1f482","guardsman",""},{"64","emo1f476","baby",""},{"65","emo1f466","boy",""},
	{"66","emo1f467","girl",""},{"67","emo1f468","man",""},{"68","emo1f469","woman",""},{"69","emo1f474","older_man",""},{"70","emo1f475","older_woman",""},
	{"71","emo1f471","person_with_blond_hair",""},{"72","emo1f47c","angel",""},{"73","emo1f478","princess",""},{"74","emo1f63a","smiley_cat",""},{"75","emo1f638","smile_cat",""},
	{"76","emo1f63b","heart_eyes_cat",""},{"77","emo1f63d","kissing_cat",""},{"78","emo1f63c","smirk_cat",""},{"79","emo1f640","scream_cat",""},{"80","emo1f63f","crying_cat_face",""},
	{"81","emo1f639","joy_cat",""},{"82","emo1f63e","pouting_cat",""},{"83","emo1f479","japanese_ogre",""},{"84","emo1f47a","japanese_goblin",""},{"85","emo1f648","see_no_evil",""},
	{"86","emo1f649","hear_no_evil",""},{"87","emo1f64a","speak_no_evil",""},{"88","emo1f480","skull",""},{"89","emo1f47d","alien",""},{"90","emo1f4a9","hankey",""},{"91","emo1f525","fire",""},
	{"92","emo2728","sparkles",""},{"93","emo1f31f","star2",""},{"94","emo1f4ab","dizzy",""},{"95","emo1f4a5","boom",""},{"96","emo1f4a2","anger",""},{"97","emo1f4a6","sweat_drops",""},
	{"98","emo1f4a7","droplet",""},{"99","emo1f4a4","zzz",""},{"100","emo1f4a8","dash",""},{"101","emo1f442","ear",""},{"102","emo1f440","eyes",""},{"103","emo1f443","nose",""},
	{"104","emo1f445","tongue",""},{"105","emo1f444","lips",""},{"106","emo1f44d","thumbsup",""},{"107","emo1f44e","thumbsdown",""},{"108","emo1f44c","ok_hand",""},{"109","emo1f44a","facepunch",""},
	{"110","emo270a","fist",""},{"111","emo270c","v",""},{"112","emo1f44b","wave",""},{"113","emo270b","hand",""},{"114","emo1f450","open_hands",""},{"115","emo1f446","point_up_2",""},
	{"116","emo1f447","point_down",""},{"117","emo1f449","point_right",""},{"118","emo1f448","point_left",""},{"119","emo1f64c","raised_hands",""},{"120","emo1f64f","pray",""},{"121","emo261d","point_up",""},
	{"122","emo1f44f","clap",""},{"123","emo1f4aa","muscle",""},{"124","emo1f6b6","walking",""},{"125","emo1f3c3","runner",""},{"126","emo1f483","dancer",""},{"127","emo1f46b","couple",""},
	{"128","emo1f46a","family",""},{"129","emo1f46c","two_men_holding_hands",""},{"130","emo1f46d","two_women_holding_hands",""},{"131","emo1f48f","couplekiss",""},{"132","emo1f491","couple_with_heart",""},
	{"133","emo1f46f","dancers",""},{"134","emo1f646","ok_woman","*\0/*"},{"135","emo1f645","no_good",""},{"136","emo1f481","information_desk_person",""},{"137","emo1f64b","raising_hand",""},{"138","emo1f486","massage",""},
	{"139","emo1f487","haircut",""},{"140","emo1f485","nail_care",""},{"141","emo1f470","bride_with_veil",""},{"142","emo1f64e","person_with_pouting_face",""},{"143","emo1f64d","person_frowning",""},{"144","emo1f647","bow",""},
	{"145","emo1f3a9","tophat",""},{"146","emo1f451","crown",""},{"147","emo1f452","womans_hat",""},{"148","emo1f45f","athletic_shoe",""},{"149","emo1f45e","mans_shoe",""},{"150","emo1f461","sandal",""},
	{"151","emo1f460","high_heel",""},{"152","emo1f462","boot",""},{"153","emo1f455","shirt",""},{"154","emo1f454","necktie",""},{"155","emo1f45a","womans_clothes",""},{"156","emo1f457","dress",""},
	{"157","emo1f3bd","running_shirt_with_sash",""},{"158","emo1f456","jeans",""},{"159","emo1f458","kimono",""},{"160","emo1f459","bikini",""},{"161","emo1f4bc","briefcase",""},{"162","emo1f45c","handbag",""},
	{"163","emo1f45d","pouch",""},{"164","emo1f45b","purse",""},{"165","emo1f453","eyeglasses",""},{"166","emo1f380","ribbon",""},{"167","emo1f302","closed_umbrella",""},{"168","emo1f484","lipstick",""},
	{"169","emo1f49b","yellow_heart","<3"},{"170","emo1f499","blue_heart","<3"},{"171","emo1f49c","purple_heart","<3"},{"172","emo1f49a","green_heart","<3"},{"173","emo2764","heart","<3"},
	{"174","emo1f494","broken_heart","</3"},{"175","emo1f497","heartpulse",""},{"176","emo1f493","heartbeat",""},{"177","emo1f495","two_hearts",""},{"178","emo1f496","sparkling_heart",""},
	{"179","emo1f49e","revolving_hearts",""},{"180","emo1f498","cupid",""},{"181","emo1f48c","love_letter",""},{"182","emo1f48b","kiss",""},{"183","emo1f48d","ring",""},
	{"184","emo1f48e","gem",""},{"185","emo1f464","bust_in_silhouette",""},{"186","emo1f465","busts_in_silhouette",""},{"187","emo1f4ac","speech_balloon",""},{"188","emo1f463","footprints",""},
	{"189","emo1f4ad","thought_balloon",""}
	};
	
	
	
	/**
	 * Same four-field layout as emoticonos_1, but every field 3 here is empty, so plain-text
	 * conversion always falls back to the bracketed, shortened name; the same holds for
	 * emoticonos_3, emoticonos_4 and emoticonos_5.
	 */
	public static String emoticonos_2[][] = {{"1","emo1f436","dog",""},{"2","emo1f43a","wolf",""},{"3","emo1f431","cat",""},{"4","emo1f42d","mouse",""},{"5","emo1f439","hamster",""},{"6","emo1f430","rabbit",""},
	{"7","emo1f438","frog",""},{"8","emo1f42f","tiger",""},{"9","emo1f428","koala",""},{"10","emo1f43b","bear",""},{"11","emo1f437","pig",""},{"12","emo1f43d","pig_nose",""},{"13","emo1f42e","cow",""},
	{"14","emo1f417","boar",""},{"15","emo1f435","monkey_face",""},{"16","emo1f412","monkey",""},{"17","emo1f434","horse",""},{"18","emo1f411","sheep",""},{"19","emo1f418","elephant",""},{"20","emo1f43c","panda_face",""},
	{"21","emo1f427","penguin",""},{"22","emo1f426","bird",""},{"23","emo1f424","baby_chick",""},{"24","emo1f425","hatched_chick",""},{"25","emo1f423","hatching_chick",""},{"26","emo1f414","chicken",""},
	{"27","emo1f40d","snake",""},{"28","emo1f422","turtle",""},{"29","emo1f41b","bug",""},{"30","emo1f41d","bee",""},{"31","emo1f41c","ant",""},{"32","emo1f41e","beetle",""},{"33","emo1f40c","snail",""},
	{"34","emo1f419","octopus",""},{"35","emo1f41a","shell",""},{"36","emo1f420","tropical_fish",""},{"37","emo1f41f","fish",""},{"38","emo1f42c","dolphin",""},{"39","emo1f433","whale",""},{"40","emo1f40b","whale2",""},
	{"41","emo1f404","cow2",""},{"42","emo1f40f","ram",""},{"43","emo1f400","rat",""},{"44","emo1f403","water_buffalo",""},{"45","emo1f405","tiger2",""},{"46","emo1f407","rabbit2",""},{"47","emo1f409","dragon",""},
	{"48","emo1f40e","racehorse",""},{"49","emo1f410","goat",""},{"50","emo1f413","rooster",""},{"51","emo1f415","dog2",""},{"52","emo1f416","pig2",""},{"53","emo1f401","mouse2",""},{"54","emo1f402","ox",""},
	{"55","emo1f432","dragon_face",""},{"56","emo1f421","blowfish",""},{"57","emo1f40a","crocodile",""},{"58","emo1f42b","camel",""},{"59","emo1f42a","dromedary_camel",""},{"60","emo1f406","leopard",""},
	{"61","emo1f408","cat2",""},{"62","emo1f429","poodle",""},{"63","emo1f43e","feet",""},{"64","emo1f490","bouquet",""},{"65","emo1f338","cherry_blossom",""},{"66","emo1f337","tulip",""},{"67","emo1f340","four_leaf_clover",""},
	{"68","emo1f339","rose",""},{"69","emo1f33b","sunflower",""},{"70","emo1f33a","hibiscus",""},{"71","emo1f341","maple_leaf",""},{"72","emo1f343","leaves",""},{"73","emo1f342","fallen_leaf",""},{"74","emo1f33f","herb",""},
	{"75","emo1f33e","ear_of_rice",""},{"76","emo1f344","mushroom",""},{"77","emo1f335","cactus",""},{"78","emo1f334","palm_tree",""},{"79","emo1f332","evergreen_tree",""},{"80","emo1f333","deciduous_tree",""},
	{"81","emo1f330","chestnut",""},{"82","emo1f331","seedling",""},{"83","emo1f33c","blossom",""},{"84","emo1f310","globe_with_meridians",""},{"85","emo1f31e","sun_with_face",""},{"86","emo1f31d","full_moon_with_face",""},
	{"87","emo1f31a","new_moon_with_face",""},{"88","emo1f311","new_moon",""},{"89","emo1f312","waxing_crescent_moon",""},{"90","emo1f313","first_quarter_moon",""},{"91","emo1f314","moon",""},{"92","emo1f315","full_moon",""},
	{"93","emo1f316","waning_gibbous_moon",""},{"94","emo1f317","last_quarter_moon",""},{"95","emo1f318","waning_crescent_moon",""},{"96","emo1f31c","last_quarter_moon_with_face",""},{"97","emo1f31b","first_quarter_moon_with_face",""},
	{"98","emo1f319","crescent_moon",""},{"99","emo1f30d","earth_africa",""},{"100","emo1f30e","earth_americas",""},{"101","emo1f30f","earth_asia",""},{"102","emo1f30b","volcano",""},{"103","emo1f30c","milky_way",""},
	{"104","emo1f320","stars",""},{"105","emo2b50","star",""},{"106","emo2600","sunny",""},{"107","emo26c5","partly_sunny",""},{"108","emo2601","cloud",""},{"109","emo26a1","zap",""},{"110","emo2614","umbrella",""},
	{"111","emo2744","snowflake",""},{"112","emo26c4","snowman",""},{"113","emo1f300","cyclone",""},{"114","emo1f301","foggy",""},{"115","emo1f308","rainbow",""},{"116","emo1f30a","ocean",""}};
	
	
	/**
	 * The loops follow row order, not field 0, so the row numbered 229 is handled where it sits,
	 * between 179 and 180. Its code with "emo" removed is "twin1", which is not hexadecimal, so
	 * getUnicodeChar returns an empty string for it and the Unicode conversion drops that tag from
	 * the text.
	 */
	public static String emoticonos_3[][] = {{"1","emo1f38d","bamboo",""},{"2","emo1f49d","gift_heart",""},{"3","emo1f38e","dolls",""},{"4","emo1f392","school_satchel",""},{"5","emo1f393","mortar_board",""},{"6","emo1f38f","flags",""},
	{"7","emo1f386","fireworks",""},{"8","emo1f387","sparkler",""},{"9","emo1f390","wind_chime",""},{"10","emo1f391","rice_scene",""},{"11","emo1f383","jack_o_lantern",""},{"12","emo1f47b","ghost",""},
	{"13","emo1f385","santa",""},{"14","emo1f384","christmas_tree",""},{"15","emo1f381","gift",""},{"16","emo1f38b","tanabata_tree",""},{"17","emo1f389","tada",""},{"18","emo1f38a","confetti_ball",""},
	{"19","emo1f388","balloon",""},{"20","emo1f38c","crossed_flags",""},{"21","emo1f52e","crystal_ball",""},{"22","emo1f3a5","movie_camera",""},{"23","emo1f4f7","camera",""},{"24","emo1f4f9","video_camera",""},
	{"25","emo1f4fc","vhs",""},{"26","emo1f4c0","dvd",""},{"27","emo1f4bd","minidisc",""},{"28","emo1f4be","floppy_disk",""},{"29","emo1f4bb","computer",""},{"30","emo1f4f1","iphone",""},
	{"31","emo260e","phone",""},{"32","emo1f4de","telephone_receiver",""},{"33","emo1f4df","pager",""},{"34","emo1f4e0","fax",""},{"35","emo1f4e1","satellite",""},{"36","emo1f4fb","radio",""},
	{"37","emo1f50a","loud_sound",""},{"38","emo1f509","sound",""},{"39","emo1f508","speaker",""},{"40","emo1f507","mute",""},{"41","emo1f514","bell",""},{"42","emo1f515","no_bell",""},
	{"43","emo1f4e2","loudspeaker",""},{"44","emo1f4e3","mega",""},{"45","emo23f3","hourglass_flowing_sand",""},{"46","emo231b","hourglass",""},{"47","emo23f0","alarm_clock",""},{"48","emo231a","watch",""},
	{"49","emo1f513","unlock",""},{"50","emo1f512","lock",""},{"51","emo1f50f","lock_with_ink_pen",""},{"52","emo1f510","closed_lock_with_key",""},{"53","emo1f511","key",""},{"54","emo1f50e","mag_right",""},
	{"55","emo1f4a1","bulb",""},{"56","emo1f526","flashlight",""},{"57","emo1f506","high_brightness",""},{"58","emo1f505","low_brightness",""},{"59","emo1f50c","electric_plug",""},{"60","emo1f50b","battery",""},
	{"61","emo1f50d","mag",""},{"62","emo1f6c1","bathtub",""},{"63","emo1f6c0","bath",""},{"64","emo1f6bf","shower",""},{"65","emo1f6bd","toilet",""},{"66","emo1f527","wrench",""},{"67","emo1f529","nut_and_bolt",""},
	{"68","emo1f528","hammer",""},{"69","emo1f6aa","door",""},{"70","emo1f6ac","smoking",""},{"71","emo1f4a3","bomb",""},{"72","emo1f52b","gun",""},{"73","emo1f52a","hocho",""},{"74","emo1f48a","pill",""},
	{"75","emo1f489","syringe",""},{"76","emo1f4b0","moneybag",""},{"77","emo1f4b4","yen",""},{"78","emo1f4b5","dollar",""},{"79","emo1f4b7","pound",""},{"80","emo1f4b6","euro",""},{"81","emo1f4b3","credit_card",""},
	{"82","emo1f4b8","money_with_wings",""},{"83","emo1f4f2","calling",""},{"84","emo1f4e7","e-mail",""},{"85","emo1f4e5","inbox_tray",""},{"86","emo1f4e4","outbox_tray",""},{"87","emo2709","email",""},
	{"88","emo1f4e9","envelope_with_arrow",""},{"89","emo1f4e8","incoming_envelope",""},{"90","emo1f4ef","postal_horn",""},{"91","emo1f4eb","mailbox",""},{"92","emo1f4ea","mailbox_closed",""},
	{"93","emo1f4ec","mailbox_with_mail",""},{"94","emo1f4ed","mailbox_with_no_mail",""},{"95","emo1f4ee","postbox",""},{"96","emo1f4e6","package",""},{"97","emo1f4dd","memo",""},{"98","emo1f4c4","page_facing_up",""},
	{"99","emo1f4c3","page_with_curl",""},{"100","emo1f4d1","bookmark_tabs",""},{"101","emo1f4ca","bar_chart",""},{"102","emo1f4c8","chart_with_upwards_trend",""},{"103","emo1f4c9","chart_with_downwards_trend",""},
	{"104","emo1f4dc","scroll",""},{"105","emo1f4cb","clipboard",""},{"106","emo1f4c5","date",""},{"107","emo1f4c6","calendar",""},{"108","emo1f4c7","card_index",""},{"109","emo1f4c1","file_folder",""},
	{"110","emo1f4c2","open_file_folder",""},{"111","emo2702","scissors",""},{"112","emo1f4cc","pushpin",""},{"113","emo1f4ce","paperclip",""},{"114","emo2712","black_nib",""},{"115","emo270f","pencil2",""},
	{"116","emo1f4cf","straight_ruler",""},{"117","emo1f4d0","triangular_ruler",""},{"118","emo1f4d5","closed_book",""},{"119","emo1f4d7","green_book",""},{"120","emo1f4d8","blue_book",""},
	{"121","emo1f4d9","orange_book",""},{"122","emo1f4d3","notebook",""},{"123","emo1f4d4","notebook_with_decorative_cover",""},{"124","emo1f4d2","ledger",""},{"125","emo1f4da","books",""},{"126","emo1f4d6","book",""},
	{"127","emo1f516","bookmark",""},{"128","emo1f4db","name_badge",""},{"129","emo1f52c","microscope",""},{"130","emo1f52d","telescope",""},{"131","emo1f4f0","newspaper",""},{"132","emo1f3a8","art",""},{"133","emo1f3ac","clapper",""},
	{"134","emo1f3a4","microphone",""},{"135","emo1f3a7","headphones",""},{"136","emo1f3bc","musical_score",""},{"137","emo1f3b5","musical_note",""},{"138","emo1f3b6","notes",""},{"139","emo1f3b9","musical_keyboard",""},
	{"140","emo1f3bb","violin",""},{"141","emo1f3ba","trumpet",""},{"142","emo1f3b7","saxophone",""},{"143","emo1f3b8","guitar",""},{"144","emo1f47e","space_invader",""},{"145","emo1f3ae","video_game",""},
	{"146","emo1f0cf","black_joker",""},{"147","emo1f3b4","flower_playing_cards",""},{"148","emo1f004","mahjong",""},{"149","emo1f3b2","game_die",""},{"150","emo1f3af","dart",""},{"151","emo1f3c8","football",""},
	{"152","emo1f3c0","basketball",""},{"153","emo26bd","soccer",""},{"154","emo26be","baseball",""},{"155","emo1f3be","tennis",""},{"156","emo1f3b1","8ball",""},{"157","emo1f3c9","rugby_football",""},
	{"158","emo1f3b3","bowling",""},{"159","emo26f3","golf",""},{"160","emo1f6b5","mountain_bicyclist",""},{"161","emo1f6b4","bicyclist",""},{"162","emo1f3c1","checkered_flag",""},{"163","emo1f3c7","horse_racing",""},
	{"164","emo1f3c6","trophy",""},{"165","emo1f3bf","ski",""},{"166","emo1f3c2","snowboarder",""},{"167","emo1f3ca","swimmer",""},{"168","emo1f3c4","surfer",""},{"169","emo1f3a3","fishing_pole_and_fish",""},
	{"170","emo2615","coffee",""},{"171","emo1f375","tea",""},{"172","emo1f376","sake",""},{"173","emo1f37c","baby_bottle",""},{"174","emo1f37a","beer",""},{"175","emo1f37b","beers",""},{"176","emo1f378","cocktail",""},
	{"177","emo1f379","tropical_drink",""},{"178","emo1f377","wine_glass",""},{"179","emo1f374","fork_and_knife",""},{"229","emotwin1","paella",""},{"180","emo1f355","pizza",""},{"181","emo1f354","hamburger",""},{"182","emo1f35f","fries",""},
	{"183","emo1f357","poultry_leg",""},{"184","emo1f356","meat_on_bone",""},{"185","emo1f35d","spaghetti",""},{"186","emo1f35b","curry",""},{"187","emo1f364","fried_shrimp",""},{"188","emo1f371","bento",""},
	{"189","emo1f363","sushi",""},{"190","emo1f365","fish_cake",""},{"191","emo1f359","rice_ball",""},{"192","emo1f358","rice_cracker",""},{"193","emo1f35a","rice",""},{"194","emo1f35c","ramen",""},{"195","emo1f372","stew",""},
	{"196","emo1f362","oden",""},{"197","emo1f361","dango",""},{"198","emo1f373","egg",""},{"199","emo1f35e","bread",""},{"200","emo1f369","doughnut",""},{"201","emo1f36e","custard",""},{"202","emo1f366","icecream",""},
	{"203","emo1f368","ice_cream",""},{"204","emo1f367","shaved_ice",""},{"205","emo1f382","birthday",""},{"206","emo1f370","cake",""},{"207","emo1f36a","cookie",""},{"208","emo1f36b","chocolate_bar",""},{"209","emo1f36c","candy",""},
	{"210","emo1f36d","lollipop",""},{"211","emo1f36f","honey_pot",""},{"212","emo1f34e","apple",""},{"213","emo1f34f","green_apple",""},{"214","emo1f34a","tangerine",""},{"215","emo1f34b","lemon",""},
	{"216","emo1f352","cherries",""},{"217","emo1f347","grapes",""},{"218","emo1f349","watermelon",""},{"219","emo1f353","strawberry",""},{"220","emo1f351","peach",""},{"221","emo1f348","melon",""},{"222","emo1f34c","banana",""},
	{"223","emo1f350","pear",""},{"224","emo1f34d","pineapple",""},{"225","emo1f360","sweet_potato",""},{"226","emo1f346","eggplant",""},{"227","emo1f345","tomato",""},{"228","emo1f33d","corn",""}
	};
	
	/**
	 * Rows 92 to 101 hold two codes joined by an underscore. Integer.parseInt rejects the
	 * underscore, so convierteEmojiToUnicode_HTML replaces these tags with an empty string.
	 * Plain-text conversion still gives the bracketed name, such as "[cn]".
	 */
	public static String emoticonos_4[][] = {{"1","emo1f3e0","house",""},{"2","emo1f3e1","house_with_garden",""},{"3","emo1f3eb","school",""},{"4","emo1f3e2","office",""},{"5","emo1f3e3","post_office",""},
	{"6","emo1f3e5","hospital",""},{"7","emo1f3e6","bank",""},{"8","emo1f3ea","convenience_store",""},{"9","emo1f3e9","love_hotel",""},{"10","emo1f3e8","hotel",""},{"11","emo1f492","wedding",""},
	{"12","emo26ea","church",""},{"13","emo1f3ec","department_store",""},{"14","emo1f3e4","european_post_office",""},{"15","emo1f307","city_sunrise",""},{"16","emo1f306","city_sunset",""},{"17","emo1f3ef","japanese_castle",""},
	{"18","emo1f3f0","european_castle",""},{"19","emo26fa","tent",""},{"20","emo1f3ed","factory",""},{"21","emo1f5fc","tokyo_tower",""},{"22","emo1f5fe","japan",""},{"23","emo1f5fb","mount_fuji",""},
	{"24","emo1f304","sunrise_over_mountains",""},{"25","emo1f305","sunrise",""},{"26","emo1f303","night_with_stars",""},{"27","emo1f5fd","statue_of_liberty",""},{"28","emo1f309","bridge_at_night",""},
	{"29","emo1f3a0","carousel_horse",""},{"30","emo1f3a1","ferris_wheel",""},{"31","emo26f2","fountain",""},{"32","emo1f3a2","roller_coaster",""},{"33","emo1f6a2","ship",""},{"34","emo26f5","boat",""},
	{"35","emo1f6a4","speedboat",""},{"36","emo1f6a3","rowboat",""},{"37","emo2693","anchor",""},{"38","emo1f680","rocket",""},{"39","emo2708","airplane",""},{"40","emo1f4ba","seat",""},
	{"41","emo1f681","helicopter",""},{"42","emo1f682","steam_locomotive",""},{"43","emo1f68a","tram",""},{"44","emo1f689","station",""},{"45","emo1f69e","mountain_railway",""},
	{"46","emo1f686","train2",""},{"47","emo1f684","bullettrain_side",""},{"48","emo1f685","bullettrain_front",""},{"49","emo1f688","light_rail",""},{"50","emo1f687","metro",""},
	{"51","emo1f69d","monorail",""},{"52","emo1f68b","train",""},{"53","emo1f683","railway_car",""},{"54","emo1f68e","trolleybus",""},{"55","emo1f68c","bus",""},{"56","emo1f68d","oncoming_bus",""},
	{"57","emo1f699","blue_car",""},{"58","emo1f698","oncoming_automobile",""},{"59","emo1f697","car",""},{"60","emo1f695","taxi",""},{"61","emo1f696","oncoming_taxi",""},{"62","emo1f69b","articulated_lorry",""},
	{"63","emo1f69a","truck",""},{"64","emo1f6a8","rotating_light",""},{"65","emo1f693","police_car",""},{"66","emo1f694","oncoming_police_car",""},{"67","emo1f692","fire_engine",""},{"68","emo1f691","ambulance",""},
	{"69","emo1f690","minibus",""},{"70","emo1f6b2","bike",""},{"71","emo1f6a1","aerial_tramway",""},{"72","emo1f69f","suspension_railway",""},{"73","emo1f6a0","mountain_cableway",""},{"74","emo1f69c","tractor",""},
	{"75","emo1f488","barber",""},{"76","emo1f68f","busstop",""},{"77","emo1f3ab","ticket",""},{"78","emo1f6a6","vertical_traffic_light",""},{"79","emo1f6a5","traffic_light",""},{"80","emo26a0","warning",""},
	{"81","emo1f6a7","construction",""},{"82","emo1f530","beginner",""},{"83","emo26fd","fuelpump",""},{"84","emo1f3ee","izakaya_lantern",""},{"85","emo1f3b0","slot_machine",""},{"86","emo2668","hotsprings",""},
	{"87","emo1f5ff","moyai",""},{"88","emo1f3aa","circus_tent",""},{"89","emo1f3ad","performing_arts",""},{"90","emo1f4cd","round_pushpin",""},{"91","emo1f6a9","triangular_flag_on_post",""},{"92","emo1f1e8_1f1f3","cn",""},
	{"93","emo1f1fa_1f1f8","us",""},{"94","emo1f1ef_1f1f5","jp",""},{"95","emo1f1f7_1f1fa","ru",""},{"96","emo1f1e9_1f1ea","de",""},{"97","emo1f1ec_1f1e7","gb",""},{"98","emo1f1eb_1f1f7","fr",""},
	{"99","emo1f1f0_1f1f7","kr",""},{"100","emo1f1ee_1f1f9","it",""},{"101","emo1f1ea_1f1f8","es",""}                          
	};
	
	
	/**
	 * Rows 1 to 11 also use the underscore form, so in the Unicode path they convert to an empty
	 * string, for the same reason as the paired codes in emoticonos_4.
	 */
	public static String emoticonos_5[][] = {{"1","emo0023_20e3","hash",""},{"2","emo0031_20e3","one",""},{"3","emo0032_20e3","two",""},{"4","emo0033_20e3","three",""},{"5","emo0034_20e3","four",""},{"6","emo0035_20e3","five",""},
	{"7","emo0036_20e3","six",""},{"8","emo0037_20e3","seven",""},{"9","emo0038_20e3","eight",""},{"10","emo0039_20e3","nine",""},{"11","emo0030_20e3","zero",""},{"12","emo1f51f","keycap_ten",""},{"13","emo1f522","1234",""},
	{"14","emo1f523","symbols",""},{"15","emo2b06","arrow_up",""},{"16","emo2b07","arrow_down",""},{"17","emo2b05","arrow_left",""},{"18","emo27a1","arrow_right",""},{"19","emo1f520","capital_abcd",""},{"20","emo1f521","abcd",""},
	{"21","emo1f524","abc",""},{"22","emo2197","arrow_upper_right",""},{"23","emo2196","arrow_upper_left",""},{"24","emo2198","arrow_lower_right",""},{"25","emo2199","arrow_lower_left",""},{"26","emo2194","left_right_arrow",""},
	{"27","emo2195","arrow_up_down",""},{"28","emo1f504","arrows_counterclockwise",""},{"29","emo25c0","arrow_backward",""},{"30","emo25b6","arrow_forward",""},{"31","emo1f53c","arrow_up_small",""},{"32","emo1f53d","arrow_down_small",""},
	{"33","emo21a9","leftwards_arrow_with_hook",""},{"34","emo21aa","arrow_right_hook",""},{"35","emo2139","information_source",""},{"36","emo23ea","rewind",""},{"37","emo23eb","arrow_double_up",""},{"38","emo23ec","arrow_double_down",""},
	{"39","emo2935","arrow_heading_down",""},{"40","emo2934","arrow_heading_up",""},{"41","emo1f197","ok",""},{"42","emo1f500","twisted_rightwards_arrows",""},{"43","emo1f501","repeat",""},{"44","emo1f502","repeat_one",""},
	{"45","emo1f195","new",""},{"46","emo1f199","up",""},{"47","emo1f192","cool",""},{"48","emo1f193","free",""},{"49","emo1f4f6","signal_strength",""},{"50","emo1f3a6","cinema",""},{"51","emo1f201","koko",""},{"52","emo1f22f","u6307",""},
	{"53","emo1f233","u7a7a",""},{"54","emo1f235","u6e80",""},{"55","emo1f234","u5408",""},{"56","emo1f232","u7981",""},{"57","emo1f250","ideograph_advantage",""},{"58","emo1f239","u5272",""},{"59","emo1f23a","u55b6",""},
	{"60","emo1f236","u6709",""},{"61","emo1f21a","u7121",""},{"62","emo1f6bb","restroom",""},{"63","emo1f6b9","mens",""},{"64","emo1f6ba","womens",""},{"65","emo1f6bc","baby_symbol",""},{"66","emo1f6be","wc",""},{"67","emo1f6b0","potable_water",""},
	{"68","emo1f6ae","put_litter_in_its_place",""},{"69","emo1f17f","parking",""},{"70","emo267f","wheelchair",""},{"71","emo1f6ad","no_smoking",""},{"72","emo1f237","u6708",""},{"73","emo1f238","u7533",""},{"74","emo24c2","m",""},
	{"75","emo1f6c2","passport_control",""},{"76","emo1f6c4","baggage_claim",""},{"77","emo1f6c5","left_luggage",""},{"78","emo1f6c3","customs",""},{"79","emo1f251","accept",""},{"80","emo3299","secret",""},{"81","emo3297","congratulations",""},
	{"82","emo1f198","sos",""},{"83","emo1f6ab","no_entry_sign",""},{"84","emo1f51e","underage",""},{"85","emo1f4f5","no_mobile_phones",""},{"86","emo1f6af","do_not_litter",""},{"87","emo1f6b1","non-potable_water",""},
	{"88","emo1f6b3","no_bicycles",""},{"89","emo1f6b7","no_pedestrians",""},{"90","emo1f6b8","children_crossing",""},{"91","emo26d4","no_entry",""},{"92","emo2733","eight_spoked_asterisk",""},{"93","emo2747","sparkle",""},
	{"94","emo274e","negative_squared_cross_mark",""},{"95","emo2705","white_check_mark",""},{"96","emo2734","eight_pointed_black_star",""},{"97","emo1f49f","heart_decoration",""},{"98","emo1f19a","vs",""},{"99","emo1f4f3","vibration_mode",""},
	{"100","emo1f4f4","mobile_phone_off",""},{"101","emo1f170","a",""},{"102","emo1f171","b",""},{"103","emo1f18e","ab",""},{"104","emo1f17e","o2",""},{"105","emo1f4a0","diamond_shape_with_a_dot_inside",""},{"106","emo27bf","loop",""},
	{"107","emo267b","recycle",""},{"108","emo2648","aries",""},{"109","emo2649","taurus",""},{"110","emo264a","gemini",""},{"111","emo264b","cancer",""},{"112","emo264c","leo",""},{"113","emo264d","virgo",""},{"114","emo264e","libra",""},
	{"115","emo264f","scorpius",""},{"116","emo2650","sagittarius",""},{"117","emo2651","capricorn",""},{"118","emo2652","aquarius",""},{"119","emo2653","pisces",""},{"120","emo26ce","ophiuchus",""},{"121","emo1f52f","six_pointed_star",""},
	{"122","emo1f3e7","atm",""},{"123","emo1f4b9","chart",""},{"124","emo1f4b2","heavy_dollar_sign",""},{"125","emo1f4b1","currency_exchange",""},{"126","emo00a9","copyright",""},{"127","emo00ae","registered",""},{"128","emo303d","part_alternation_mark",""},
	{"129","emo3030","wavy_dash",""},{"130","emo1f51d","top",""},{"131","emo1f51a","end",""},{"132","emo1f519","back",""},{"133","emo1f51b","on",""},{"134","emo1f51c","soon",""},{"135","emo274c","x",""},{"136","emo2b55","o",""},
	{"137","emo2757","exclamation",""},{"138","emo2753","question",""},{"139","emo2755","grey_exclamation",""},{"140","emo2754","grey_question",""},{"141","emo203c","bangbang",""},{"142","emo2049","interrobang",""},{"143","emo1f503","arrows_clockwise",""},
	{"144","emo1f55b","clock12",""},{"145","emo1f567","clock1230",""},{"146","emo1f550","clock1",""},{"147","emo1f55c","clock130",""},{"148","emo1f551","clock2",""},{"149","emo1f55d","clock230",""},{"150","emo1f552","clock3",""},
	{"151","emo1f55e","clock330",""},{"152","emo1f553","clock4",""},{"153","emo1f55f","clock430",""},{"154","emo1f554","clock5",""},{"155","emo1f560","clock530",""},{"156","emo1f555","clock6",""},{"157","emo1f556","clock7",""},{"158","emo1f557","clock8",""},
	{"159","emo1f558","clock9",""},{"160","emo1f559","clock10",""},{"161","emo1f55a","clock11",""},{"162","emo1f561","clock630",""},{"163","emo1f562","clock730",""},{"164","emo1f563","clock830",""},{"165","emo1f564","clock930",""},
	{"166","emo1f565","clock1030",""},{"167","emo1f566","clock1130",""},{"168","emo2716","heavy_multiplication_x",""},{"169","emo2795","heavy_plus_sign",""},{"170","emo2796","heavy_minus_sign",""},{"171","emo2797","heavy_division_sign",""},
	{"172","emo2660","spades",""},{"173","emo2665","hearts",""},{"174","emo2663","clubs",""},{"175","emo2666","diamonds",""},{"176","emo1f4ae","white_flower",""},{"177","emo1f4af","100",""},{"178","emo2714","heavy_check_mark",""},
	{"179","emo2611","ballot_box_with_check",""},{"180","emo1f518","radio_button",""},{"181","emo1f517","link",""},{"182","emo27b0","curly_loop",""},{"183","emo1f531","trident",""},{"184","emo1f532","black_square_button",""},
	{"185","emo1f533","white_square_button",""},{"186","emo25fc","black_medium_square",""},{"187","emo25fb","white_medium_square",""},{"188","emo25fe","black_medium_small_square",""},{"189","emo25fd","white_medium_small_square",""},
	{"190","emo25aa","black_small_square",""},{"191","emo25ab","white_small_square",""},{"192","emo1f53a","small_red_triangle",""},{"193","emo2b1c","white_large_square",""},{"194","emo2b1b","black_large_square",""},{"195","emo26ab","black_circle",""},
	{"196","emo26aa","white_circle",""},{"197","emo1f534","red_circle",""},{"198","emo1f535","large_blue_circle",""},{"199","emo1f53b","small_red_triangle_down",""},{"200","emo1f536","large_orange_diamond",""},{"201","emo1f537","large_blue_diamond",""},
	{"202","emo1f538","small_orange_diamond",""},{"203","emo1f539","small_blue_diamond",""}
	};
	
	
	/**
	 * Sound-emoticon table: field 1 is the image src written by getEmotiSONO_BY_IMAGE_AND_TEXT and
	 * field 2 is the text shown after it. Lookups go by array position and never by field 0.
	 * Position 10 holds the row numbered 104, with code ems11, and the row numbered 11, with code
	 * ems104, sits after ems96. So getTextoPlanoEmotiSONO_fromID with id 11 reads "ssmuac". The
	 * table has 104 rows, the same upper bound that getImageID_FOR_EMOTISONO checks on idems.
	 */
	public static String emotiSONOS[][] = { {"1","ems01","plas-plas",""},{"2","ems02","zzzzzzz",""},{"3","ems03","fiufiuuu",""},{"4","ems04","jijijijiji",""},{"5","ems05","jajajaja",""},
		{"6","ems06","muaaaajaja",""},{"7","ems07","buuuuuuh",""},{"8","ems08","okkk",""},{"9","ems09","aaauuuuu",""},{"10","ems10","muack",""},{"104","ems11","ssmuac",""},{"12","ems12","moc-moc",""},{"13","ems13","crash",""},
		{"14","ems14","booooom",""},{"15","ems15","clinc",""},{"16","ems16","glop-glop",""},{"17","ems17","cri-cri-cri",""},{"18","ems18","buaaaaaa",""},{"19","ems19","click",""},{"20","ems20","tacatac",""},{"21","ems21","rizzz",""},
		{"22","ems22","pissss",""},{"23","ems23","happy-birthday",""},{"24","ems24","jaa-jaa",""},{"25","ems25","guaguaaaaguaa",""},{"26","ems26","aachuuuss",""},{"27","ems27","yaajujuju",""},{"28","ems28","ooooohh",""},
		{"29","ems29","aaaaaahhh",""},{"30","ems30","ggrrrrrr",""},{"31","ems31","cof-cof",""},{"32","ems32","pprrrrrr",""},{"33","ems33","niiinooo",""},{"34","ems34","buaaargg",""},{"35","ems35","flouush",""},{"36","ems36","prrrrchas",""},
		{"37","ems37","aaahhh",""},{"38","ems38","hasta-luego",""},{"39","ems39","por-favor",""},{"40","ems40","eso-es-todo",""},{"41","ems41","me-aburro",""},{"42","ems42","pozi",""},{"43","ems43","snip-snip","tijeras"},
		{"44","ems44","brum-brum","motosierra"},{"45","ems45","DJ",""},{"46","ems46","scratch",""},{"47","ems47","fizz","champán"},{"48","ems48","plop","vino"},{"49","ems49","toc-toc",""},{"50","ems50","niccccc",""},
		{"51","ems51","gol",""},{"52","ems52","goooool",""},{"53","ems53","zap","golpear balon"},{"54","ems54","fwoosh","golpear pelota tenis"},{"55","ems55","bzzzz","afeitadora eléctrica"},{"56","ems56","wrrrr","cortapelos"},
		{"57","ems57","whirr","secador pelo"},{"58","ems58","yeehaw",""},{"59","ems59","hiiii",""},{"60","ems60","tucutun","caballo galope"},{"61","ems61","wooooo",""},{"62","ems62","aaarrrggghhh",""},{"63","ems63","aaarrrggghhh",""},
		{"64","ems64","boing",""},{"65","ems65","croac-croac",""},{"66","ems66","sss-sss-sss",""},{"67","ems67","flap-flap-flap","magic wand"},{"68","ems68","ziiiiiip","zipper"},{"69","ems69","buzzz","bee"},{"70","ems70","oink-oink","pig"},
		{"71","ems71","pop-pop-pop","popcorn"},{"72","ems72","hisss","snake"},{"73","ems73","uaaaah",""},{"74","ems74","shhh","silence"},{"75","ems75","brrrum-brrrum","motorcycle"},{"76","ems76","sloshhh",""},
		{"77","ems77","itch","dog scratching"},{"78","ems78","hiaaa-hiaaa","donkey"},{"79","ems79","quiquiriqui","rooster"},{"80","ems80","coo-coo-coo","chicken"},{"81","ems81","muuuuuu","cow"},{"82","ems82","guau-guau","dog barking"},
		{"83","ems83","yip-yip","small dog barking"},{"84","ems84","jangle","playing a guitar"},{"85","ems85","pip-pip-piiiip","film countdown"},{"86","ems86","honk","penguin"},{"87","ems87","crunch","eating chips"},{"88","ems88","cu-cu, cu cu","cuckoo"},
		{"89","ems89","kuiku","rubber duck"},{"90","ems90","cuac-cuac","duck"},{"91","ems91","glu-glu","turkey"},{"92","ems92","piaow","peacock"},{"93","ems93","tong-tong-tong","cowbell"},{"94","ems94","peeeeeeeeeeeeeec","party blower"},
		{"95","ems95","click","dolphin"},{"96","ems96","ding-dong","doorbell"},{"11","ems104","el-caloret",""},{"97","ems97","gargle","gargle"},{"98","ems98","beep-beep-beep","car alarm"},{"99","ems99","crshhhh","thunder"},
		{"100","ems100","plic-plic",""},{"101","ems101","ole",""},{"102","ems102","buuuuurp",""},{"103","ems103","beeeee","goat"} };
	
	/**
	 * Opening half of the grey, italic, bold HTML wrapper around sound text; every use in this
	 * class appends SYLE_EMOTISONO_POST after the text, which closes the tags in reverse order.
	 */
	public static String SYLE_EMOTISONO_PRE = "<font color=\"#888888\"><i><b>";
	public static String SYLE_EMOTISONO_POST = "</b></i></font>";
	
	
	/**
	 * Devuelve el estado actual del histórico de EMOJIS del usuario
	 */
	public static ArrayList<String> getHistoricoEmojis(Context context){
		// Returns the history as a list, newest first, by splitting the stored comma-terminated
		// string. String.split drops trailing empty strings, so "a,b," gives [a, b]. An empty or
		// missing value gives a list holding one empty string, not an empty list. If anything in
		// the try throws, the empty list created here is returned.
		ArrayList<String> historico_emojis = new ArrayList<String>();
		try {
			// The file name and key must match those in setHistoricoEmojis, otherwise the history
			// written there is never read back.
			SharedPreferences prefs = context.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
			String valor_actual = prefs.getString("HISTORICO_EMOJIS", "");
			if (valor_actual==null){
				valor_actual="";
			}
			historico_emojis = new ArrayList<String>(Arrays.asList(valor_actual.split(",")));
		}catch (Exception e) {
		}
		
		return historico_emojis;
	}
	
	/**
	 * Moves newvalue to the front of the history, then trims the history to at most about 500
	 * characters. Null or empty input leaves the stored history unchanged. Example: with "b,a,"
	 * stored and newvalue "a", the "a," is first removed to give "b,", and the result becomes
	 * "a,b,". Every entry, including the last, ends with a comma.
	 */
	public static void setHistoricoEmojis(Context context,String newvalue){
		if (newvalue!=null && !"".equalsIgnoreCase(newvalue)){
			try {
				SharedPreferences prefs = context.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
				String valor_actual = prefs.getString("HISTORICO_EMOJIS", "");
				//Recuperamos el valor actual del historico
				if (valor_actual==null){
					valor_actual="";
				}
				//si ya existe en el historico de emojis lo quitamos para volver a ponerlo al principio
				if (valor_actual.indexOf(newvalue+",")>=0){
					//borramos el emojis del historico
					valor_actual = valor_actual.replaceAll(newvalue+",", "");
				}
				//ponemos el nuevo valor en primer lugar
				valor_actual = newvalue+","+valor_actual;
				
				//acortamos posibles caracteres superfluos
				int longitud_maximo_historico = 500;
				// Trims only when the string is longer than 501 characters. It keeps the first
				// 500, then cuts just after the last comma among them, so no code is left
				// half-written. Example: at 530 characters the first 500 are kept, and whatever
				// follows their last comma is dropped. If those 500 characters hold no comma,
				// lastIndexOf gives -1, substring(0, 0) runs and the stored history becomes empty.
				if (valor_actual.length()>(longitud_maximo_historico+1)){
					//tenemos que hacer recortes en el historico para que no se quede muy grande el registro temporal
					valor_actual = valor_actual.substring(0,longitud_maximo_historico); //dejamos como maximo 500 caracteres
					//cortamos tras la ultima coma para no dejar un emoji a medias
					valor_actual = valor_actual.substring(0,valor_actual.lastIndexOf(",")+1);
				}
				
				SharedPreferences.Editor editor = prefs.edit();
				// trim() only removes outer whitespace and keeps the trailing comma. The indexOf
				// check above depends on that comma to find the last entry as well as the others.
				editor.putString("HISTORICO_EMOJIS",valor_actual.trim());
				// commit() writes synchronously on the calling thread and its boolean result is
				// not checked; an exception from any step in the try is swallowed below, and the
				// earlier history stays stored.
				editor.commit();
			} catch (Exception e) {}
		}
	}
		
	
	/**
	 * Builds the HTML for the sound emoticon at the 0-based array index posicion. It is an <img>
	 * tag whose src is field 1, followed by the styled upper-case text from
	 * getTextoEmotiSONO_fromID_Estilo_Chat. Example: posicion 4 gives <img src="ems05"> followed
	 * by the wrapper around " JAJAJAJA". An index outside the table throws at emotiSONOS[posicion]
	 * before the text is built, and the method returns an empty string.
	 */
	public static String getEmotiSONO_BY_IMAGE_AND_TEXT(int posicion){
		String returned ="";
		try {
			returned = "<img src=\""+emotiSONOS[posicion][1]+"\">"+SYLE_EMOTISONO_PRE+getTextoEmotiSONO_fromID_Estilo_Chat(posicion)+SYLE_EMOTISONO_POST;
		}catch (Exception e) {}
		
		return returned;
	}
	
	/**
	 * Wraps the upper-cased file name in the sound style, with a space before the closing tags, so
	 * "aud2.mp3" becomes the wrapper around "AUD2.MP3 ". A null or empty name gives an empty
	 * string rather than an empty styled span.
	 */
	public static String getEmotiSONO_STYLE_BY_FILE_NAME(String nombrefichero){
		String returned ="";
		
		if (nombrefichero!=null && !"".equalsIgnoreCase(nombrefichero)){
			returned = SYLE_EMOTISONO_PRE+nombrefichero.toUpperCase()+" "+SYLE_EMOTISONO_POST;
		}
		
		return returned;
	}
	
	
	/**
	 * Returns field 2 of the row at the 0-based index posicion, upper-cased and preceded by one
	 * space so it stands apart from an image placed before it; index 0 gives " PLAS-PLAS". A bad
	 * index lands in the catch and gives an empty string.
	 */
	public static String getTextoEmotiSONO_fromID_Estilo_Chat(int posicion){
		String returned ="";
		
		try {
			returned = " "+emotiSONOS[posicion][2].toUpperCase();
		}catch (Exception e) {}
		
		return returned;
	}
	
	/**
	 * Unlike the two methods above, id is 1-based here: the row read is emotiSONOS[id-1], so id 0
	 * or an id past the table length ends in the catch and returns an empty string. Only tipo 2
	 * can produce text; any other tipo returns an empty string.
	 */
	public static String getTextoPlanoEmotiSONO_fromID(int id,String mensajecompleto,int tipo){
		String returned ="";
		
		try {
			String emotisono = emotiSONOS[id-1][2];
			if (tipo==2){
				//comprobamos que el payssage no lo contiene dentro
				if (!(mensajecompleto.toUpperCase().indexOf(emotisono.toUpperCase())>=0)){
					// The bracketed name is produced only when mensajecompleto does not already
					// contain it, compared case-insensitively. A message that already holds
					// "JAJAJAJA" therefore gets nothing for id 5. A null mensajecompleto throws
					// inside the try, which also gives an empty string.
					returned = "["+emotisono+"]";
				}
			}else{
				returned = "";
			}
		}catch (Exception e) {}
		
		return returned;
	}
	
	
	
	
	/**
	 * Metodo para convertir un EMOJI Pasado de unicode Hexadecimal a una cadena con el emojis incrustado
	 * 
	 * @param original
	 * @return
	 */
	public static String convierteEmojiToUnicode_HTML(String original){
			
			// original must not be null: the first indexOf would throw, and no catch surrounds the
			// loops. The five tables are scanned in order, and each match is handled by the same
			// three steps: strip the prefix, turn the hex into a character, and replace the tag.
			for (int x=0;x<emoticonos_1.length;x++){
				
				String emoticono = emoticonos_1[x][1];
				// Cheap substring pre-check on the bare code. The replaceAll below acts only on
				// the exact tag <img src="code">, so a code that merely appears inside a longer
				// code or in ordinary text leaves the message unchanged.
				if (original.indexOf(emoticono)>-1){
					// String.replace removes every "emo" in the code and leaves the hex digits, so
					// "emo263a" becomes "263a".
					String caracter_emoticono = emoticono.replace("emo", "");
					try {
						// "263a" parses to 9786 and comes back as one char; "1f604" parses to
						// 128516, above 65535, and comes back as a two-char surrogate pair. Either
						// way, the string returned here replaces the whole tag.
						caracter_emoticono = getUnicodeChar(caracter_emoticono);
					}catch (Exception e) {
						caracter_emoticono = "";
					}
					// REEMPLAZAMOS EN TODOS SUS CASOS
					original = original.replaceAll("<img src=\""+emoticono+"\">", caracter_emoticono);
				}
				
			}
			
			
			// Same pre-check, prefix strip and tag replacement as the first loop, applied to
			// emoticonos_2.
			for (int x=0;x<emoticonos_2.length;x++){
				
				String emoticono = emoticonos_2[x][1];
				if (original.indexOf(emoticono)>-1){
					String caracter_emoticono = emoticono.replace("emo", "");
					try {
						caracter_emoticono = getUnicodeChar(caracter_emoticono);
					}catch (Exception e) {
						caracter_emoticono = "";
					}
					// REEMPLAZAMOS EN TODOS SUS CASOS
					original = original.replaceAll("<img src=\""+emoticono+"\">", caracter_emoticono);
				}
				
			}
			
			// Same steps for emoticonos_3; here the row with code emotwin1 yields an empty string,
			// so its tag is removed from the text.
			for (int x=0;x<emoticonos_3.length;x++){
				
				String emoticono = emoticonos_3[x][1];
				if (original.indexOf(emoticono)>-1){
					String caracter_emoticono = emoticono.replace("emo", "");
					try {
						caracter_emoticono = getUnicodeChar(caracter_emoticono);
					}catch (Exception e) {
						caracter_emoticono = "";
					}
					// REEMPLAZAMOS EN TODOS SUS CASOS
					original = original.replaceAll("<img src=\""+emoticono+"\">", caracter_emoticono);
				}
				
			}
			
			// Same steps for emoticonos_4; the underscore-joined codes fail to parse, so their
			// tags are replaced by nothing.
			for (int x=0;x<emoticonos_4.length;x++){
				
				String emoticono = emoticonos_4[x][1];
				if (original.indexOf(emoticono)>-1){
					String caracter_emoticono = emoticono.replace("emo", "");
					try {
						caracter_emoticono = getUnicodeChar(caracter_emoticono);
					}catch (Exception e) {
						caracter_emoticono = "";
					}
					// REEMPLAZAMOS EN TODOS SUS CASOS
					original = original.replaceAll("<img src=\""+emoticono+"\">", caracter_emoticono);
				}
				
			}
			
			// Same steps for emoticonos_5, where the first eleven rows behave like the underscore
			// codes of emoticonos_4.
			for (int x=0;x<emoticonos_5.length;x++){
				
				String emoticono = emoticonos_5[x][1];
				if (original.indexOf(emoticono)>-1){
					String caracter_emoticono = emoticono.replace("emo", "");
					try {
						caracter_emoticono = getUnicodeChar(caracter_emoticono);
					}catch (Exception e) {
						caracter_emoticono = "";
					}
					// REEMPLAZAMOS EN TODOS SUS CASOS
					original = original.replaceAll("<img src=\""+emoticono+"\">", caracter_emoticono);
				}
				
			}
		
		// Tags whose code is in none of the tables stay in the returned string as <img> markup.
		return original;
		
	}
	
	/**
	 * Convierte los emojis del texto a texto plano
	 * @param original
	 * @return
	 */
	public static String convierteEmojiTo_PlanText(String original){
		// The most name characters kept when a row has no text form. Longer names are cut, so
		// "stuck_out_tongue_closed_eyes" becomes "[stuck_out_]".
		final int longitud_maxima_nombre = 10;
			
			// original must not be null, as in convierteEmojiToUnicode_HTML. The tables are
			// processed in the same order, and each match chooses its replacement text before the
			// replaceAll.
			for (int x=0;x<emoticonos_1.length;x++){
				
				String emoticono = emoticonos_1[x][1];
				if (original.indexOf(emoticono)>-1){
					// In this loop the chosen text goes through Matcher.quoteReplacement before
					// replaceAll, so a backslash or dollar sign in a field 3 value is inserted
					// literally instead of being read as a group reference.
					String caracter_emoticono = "";
					try {
						// Si el campo 3 está vacio, usamos el nombre recortado entre corchetes
						String existe_emoticon = emoticonos_1[x][3];
						// A non-empty field 3 wins over the name: "emo1f622" becomes ":'(" and the
						// heart rows become "<3".
						if (existe_emoticon!=null &&  !"".equalsIgnoreCase(existe_emoticon)){
							caracter_emoticono = existe_emoticon;
						}else{
							caracter_emoticono = emoticonos_1[x][2];
							// The cut applies only to names; text forms from field 3 are used at
							// full length.
							if (caracter_emoticono.length()>longitud_maxima_nombre){
								caracter_emoticono = caracter_emoticono.substring(0,longitud_maxima_nombre);
							}
							// Brackets have no special meaning in a replacement string, so the
							// later loops can pass this bracketed text to replaceAll without
							// quoting it.
							caracter_emoticono = "["+caracter_emoticono+"]";
						}
					}catch (Exception e) {}
					// REEMPLAZAMOS EN TODOS SUS CASOS
					original = original.replaceAll("<img src=\""+emoticono+"\">", Matcher.quoteReplacement(caracter_emoticono));
				}
				
			}
			
			
			// Same choice as the first loop for emoticonos_2. Every field 3 here is empty, so the
			// bracketed name is always used.
			for (int x=0;x<emoticonos_2.length;x++){
				
				String emoticono = emoticonos_2[x][1];
				if (original.indexOf(emoticono)>-1){
					String caracter_emoticono = "";
					try {
						// Si el campo 3 está vacio, usamos el nombre recortado entre corchetes
						String existe_emoticon = emoticonos_2[x][3];
						if (existe_emoticon!=null &&  !"".equalsIgnoreCase(existe_emoticon)){
							caracter_emoticono = existe_emoticon;
						}else{
							caracter_emoticono = emoticonos_2[x][2];
							if (caracter_emoticono.length()>longitud_maxima_nombre){
								caracter_emoticono = caracter_emoticono.substring(0,longitud_maxima_nombre);
							}
							caracter_emoticono = "["+caracter_emoticono+"]";
						}
					}catch (Exception e) {}
					// REEMPLAZAMOS EN TODOS SUS CASOS
					original = original.replaceAll("<img src=\""+emoticono+"\">", caracter_emoticono);
				}
				
			}
			
			
			// Same choice for emoticonos_3, where field 3 is also always empty. "emotwin1" still
			// becomes "[paella]", unlike in the Unicode path.
			for (int x=0;x<emoticonos_3.length;x++){
				
				String emoticono = emoticonos_3[x][1];
				if (original.indexOf(emoticono)>-1){
					String caracter_emoticono = "";
					try {
						// Si el campo 3 está vacio, usamos el nombre recortado entre corchetes
						String existe_emoticon = emoticonos_3[x][3];
						if (existe_emoticon!=null &&  !"".equalsIgnoreCase(existe_emoticon)){
							caracter_emoticono = existe_emoticon;
						}else{
							caracter_emoticono = emoticonos_3[x][2];
							if (caracter_emoticono.length()>longitud_maxima_nombre){
								caracter_emoticono = caracter_emoticono.substring(0,longitud_maxima_nombre);
							}
							caracter_emoticono = "["+caracter_emoticono+"]";
						}
					}catch (Exception e) {}
					// REEMPLAZAMOS EN TODOS SUS CASOS
					original = original.replaceAll("<img src=\""+emoticono+"\">", caracter_emoticono);
				}
				
			}
			
			

			// Same choice for emoticonos_4. The underscore codes, which vanish in the Unicode
			// path, become readable names such as "[us]" here.
			for (int x=0;x<emoticonos_4.length;x++){
				
				String emoticono = emoticonos_4[x][1];
				if (original.indexOf(emoticono)>-1){
					String caracter_emoticono = "";
					try {
						// Si el campo 3 está vacio, usamos el nombre recortado entre corchetes
						String existe_emoticon = emoticonos_4[x][3];
						if (existe_emoticon!=null &&  !"".equalsIgnoreCase(existe_emoticon)){
							caracter_emoticono = existe_emoticon;
						}else{
							caracter_emoticono = emoticonos_4[x][2];
							if (caracter_emoticono.length()>longitud_maxima_nombre){
								caracter_emoticono = caracter_emoticono.substring(0,longitud_maxima_nombre);
							}
							caracter_emoticono = "["+caracter_emoticono+"]";
						}
					}catch (Exception e) {}
					// REEMPLAZAMOS EN TODOS SUS CASOS
					original = original.replaceAll("<img src=\""+emoticono+"\">", caracter_emoticono);
				}
				
			}
			
			
			// Same choice for emoticonos_5, whose names include digits, as in "[1234]" and
			// "[100]".
			for (int x=0;x<emoticonos_5.length;x++){
				
				String emoticono = emoticonos_5[x][1];
				if (original.indexOf(emoticono)>-1){
					String caracter_emoticono = "";
					try {
						// Si el campo 3 está vacio, usamos el nombre recortado entre corchetes
						String existe_emoticon = emoticonos_5[x][3];
						if (existe_emoticon!=null &&  !"".equalsIgnoreCase(existe_emoticon)){
							caracter_emoticono = existe_emoticon;
						}else{
							caracter_emoticono = emoticonos_5[x][2];
							if (caracter_emoticono.length()>longitud_maxima_nombre){
								caracter_emoticono = caracter_emoticono.substring(0,longitud_maxima_nombre);
							}
							caracter_emoticono = "["+caracter_emoticono+"]";
						}
					}catch (Exception e) {}
					// REEMPLAZAMOS EN TODOS SUS CASOS
					original = original.replaceAll("<img src=\""+emoticono+"\">", caracter_emoticono);
				}
				
			}
		
		// Tags not found in any table remain as HTML in the result.
		return original;
}

	
	/**
	 * Parses the argument as a hexadecimal code point and returns it as a String of one or two
	 * chars. "263a" is 9786 and gives one char; "1f604" is 128516 and gives a surrogate pair.
	 * Input that is not pure hex, such as "1f1e8_1f1f3" or "twin1", ends in the catch and returns
	 * an empty string. So does a value that is not a valid code point, such as one above 0x10FFFF.
	 */
	public static String getUnicodeChar(String  emoji_hexadecimal){
		String returned = "";
		try{
			int unicodeCharInteger = Integer.parseInt(emoji_hexadecimal, 16);
			// Convert the unicode to a String.
			returned = new String(Character.toChars(unicodeCharInteger));
		}catch (Exception e) {returned = "";}
		
		return returned;
	}
	
	
	/**
	 * Obtenemos la Imagen asociada al emotisono desde el fichero de drawable
	 * 
	 * @param context
	 * @param resID
	 * @return
	 */
	public static Bitmap getImageEmotiSONO(Context context,int resID,int color,int reduccion_size){
		
		// Draws drawable resID, scaled and centred, on a square whose side is
		// IConstants.convertDpToPixel(64, context) pixels, then passes the result to
		// UserService.getRoundedCornerBitmap_SIN_BORDE_BLANCO. A failure before combinedBitmap is
		// created returns null. A failure after that returns the bitmap as drawn so far, without
		// the rounding step.
		Bitmap combinedBitmap = null;
		
		try {
			Bitmap ems_bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
			Bitmap img_background = Bitmap.createBitmap(IConstants.convertDpToPixel(64, context),IConstants.convertDpToPixel(64, context), Config.ARGB_8888);

			// color 0 means "use IConstants.getCOLOR_APP", so a fully transparent background (ARGB
			// 0) cannot be requested.
			if (color==0){
				img_background.eraseColor(IConstants.getCOLOR_APP(context));
			}else{
				img_background.eraseColor(color);
			}
			
			int width = img_background.getWidth();
			int height = img_background.getHeight();
			// The background is copied onto a new bitmap, and the icon is drawn over that copy, so
			// img_background itself is never drawn on.
			combinedBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			Canvas comboImage = new Canvas(combinedBitmap);
			comboImage.drawBitmap(img_background, 0f, 0f, null);
			
			
			//finalmente centramos la imagen
	        // Centramos la imagen teniendo en cuenta la misma
	        int halfWidth  = img_background.getWidth()/2-img_background.getWidth()/6;
	        // Default half-sizes are W/2 - W/6 with integer division. For a 192-pixel background,
	        // halfWidth is 96 - 32 = 64, so the icon fills the middle 128 pixels, two thirds of
	        // the side.
	        int halfHeight = img_background.getHeight()/2-img_background.getHeight()/6;
	        int X		   = img_background.getWidth()/2;
	        int Y		   = img_background.getHeight()/2;
	        
	      
            // A positive reduccion_size r takes the place of the 6, giving W/2 - W/r. With W = 192
            // and r = 4 that is 96 - 48 = 48, and the icon takes the middle 96 pixels. r = 2 gives
            // 0, an empty box, and r = 1 gives a negative half-size, so only values above 2 give a
            // box of positive size. Zero or a negative value keeps the default.
            if (reduccion_size>0){
            	halfWidth  = img_background.getWidth()/2-img_background.getWidth()/reduccion_size;
    	        halfHeight = img_background.getHeight()/2-img_background.getHeight()/reduccion_size;
            }
            // The box is centred on (X, Y). drawBitmap with a null source rect stretches the whole
            // decoded image into the box, whatever its own size.
            Rect dstRectForRender = new Rect( X-halfWidth, Y-halfHeight, X+halfWidth, Y+halfHeight);
            comboImage.drawBitmap(ems_bitmap, null, dstRectForRender, null);
		
			// ahora le metemos una transparencia a las esquinas
			if (combinedBitmap!=null){
				// The helper's result replaces combinedBitmap and is what the caller receives.
				combinedBitmap= UserService.getRoundedCornerBitmap_SIN_BORDE_BLANCO(combinedBitmap,IConstants.ROUNDED_CORNER_INBOX);
			}


		}catch (Exception e) {
		}
		
		
		return combinedBitmap;
		
	}
	
	
	/**
	 * Obtención del ID de la imagen
	 * 
	 * @param context
	 * @return
	 */
	public static int getImageID_FOR_EMOTISONO(Context context,SoundVo emotisono_actual,String nombre_fichero){
		// Chooses the drawable for a sound. With no SoundVo, one is built from nombre_fichero. The
		// character at index 3 is read as the type digit; it comes just after the "AUD" prefix
		// that returnIfArchivoIsEmotiSONO tests for, so "AUD3..." gives tysound 3. If the name is
		// null, shorter than four characters or has a non-digit there, parsing throws before the
		// SoundVo is created. emotisono_actual then stays null, and the result is the music
		// drawable.
		int resID = 0;
		
		//realizamos casuística para identificar el tipo de archivo y aplicar su imagen
		if (emotisono_actual==null){
			// En este caso lo obtenemos a partir del nombre del fichero
			try{
				String nombre = nombre_fichero;
				// el nombre empieza por AUD y el siguiente caracter indica el tipo de sonido:
				//	2 - Tono Llamada
				//	3 - Notificaciones
				//	4 - Alarmas
				int tipo_emotisono = new Integer(nombre.substring(3,4));
				emotisono_actual = new SoundVo();
				// Type 0 leaves tysound at 0. When the idems range check below does not apply, the
				// tyrecorded test further down therefore picks the recorded drawable.
				if (tipo_emotisono==0){
					// el tipo 0 se trata como grabacion
					emotisono_actual.setTyrecorded(2L);
				}
				emotisono_actual.setTysound(tipo_emotisono);
			}catch (Exception e){
				
			}
		}
		
		if (emotisono_actual!=null){
			
			// For idems 1 to 104, the SoundVo's own image name is looked up as a drawable in this
			// package. getIdentifier returns 0 when no such drawable exists, and the check at the
			// end then falls back to the music drawable.
			if (emotisono_actual.getIdems()>0L && emotisono_actual.getIdems()<=104L){
				// Asociamos el EMOTISONO por defecto
				resID = context.getResources(). getIdentifier(emotisono_actual.getImagen(), "drawable",context.getPackageName());
			}else{
				
				// The checks run in this order, so tysound 2, 3 or 4 wins over tyrecorded. Only
				// when tysound is none of these does tyrecorded 2 select the recorded drawable;
				// anything else gets the music drawable.
				if (emotisono_actual.getTysound()==2L){
					resID = R.drawable.twinsound_type_ringtone;
				}else if (emotisono_actual.getTysound()==3L){
					resID = R.drawable.twinsound_type_notification;
				}else if (emotisono_actual.getTysound()==4L){
					resID = R.drawable.twinsound_type_alarm;
				}else if (emotisono_actual.getTyrecorded()==2L){
					resID = R.drawable.twinsound_type_recorded;
				}else{
					resID = R.drawable.twinsound_type_music;
				}
			}
			
		}
		
		
		
		// Handles both a null SoundVo after a failed parse and a failed getIdentifier lookup, so
		// this method never returns 0.
		if (resID==0){
			resID = R.drawable.twinsound_type_music;
		}
		
		return resID;
	}
	
	/**
	 * Obtenemos la Imagen asociada al TWINSOUND
	 * 
	 * @param context
	 * @return
	 */
	public static Bitmap getImageEmotiSONO_TWINSOUND(Context context,int imagen_ya_existe,SoundVo emotisono,String nombre_fichero,int reduccion_size){
		// Renders a sound's icon over a background chosen from the SoundVo. A positive
		// imagen_ya_existe is used directly as the drawable id. Otherwise getImageID_FOR_EMOTISONO
		// picks the id from emotisono or, when that is null, from nombre_fichero. The icon fills
		// the whole background unless reduccion_size is positive. A failure returns null, or the
		// partly drawn bitmap if it happens after combinedBitmap exists.
		Bitmap combinedBitmap = null;
		
		try {
			
			int resID = 0;
			
			if (imagen_ya_existe>0){
				resID = imagen_ya_existe;
			}else{
				resID = getImageID_FOR_EMOTISONO(context,emotisono,nombre_fichero);
			}

		
			// Cargamos la imagen del sonido
			Bitmap ems_bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
			Bitmap img_background = null;
			
			// emotisono is still null here even when getImageID_FOR_EMOTISONO built a SoundVo from
			// the file name, because that object is local to the callee. Calls with only a file
			// name therefore always get the plain square in the app colour.
			if (emotisono==null){
				img_background = Bitmap.createBitmap(IConstants.convertDpToPixel(64, context),IConstants.convertDpToPixel(64, context), Config.ARGB_8888);
				img_background.eraseColor(IConstants.getCOLOR_APP(context));
			}else{
				
				// Tysound 100, or any SoundVo with a non-empty image name, takes precedence over
				// the type-based backgrounds and gets a square filled with
				// IConstants.getCOLOR_APP_SECONDARY.
				if (emotisono.getTysound()==100L || ( emotisono.getImagen()!=null && !"".equalsIgnoreCase(emotisono.getImagen()) )){
					img_background = Bitmap.createBitmap(IConstants.convertDpToPixel(64, context),IConstants.convertDpToPixel(64, context), Config.ARGB_8888);
					img_background.eraseColor(IConstants.getCOLOR_APP_SECONDARY(context));
				}else{
					// Tysound 0 gets the plain square. Types 2, 3, 4 and 10 use their own
					// background drawables, and any other value gets the music background. Decoded
					// backgrounds keep the drawable's own size, so in those cases the output size
					// follows that image, not the convertDpToPixel(64) square.
					if (emotisono.getTysound()==0L){
						img_background = Bitmap.createBitmap(IConstants.convertDpToPixel(64, context),IConstants.convertDpToPixel(64, context), Config.ARGB_8888);
						img_background.eraseColor(IConstants.getCOLOR_APP(context));	
					}else if (emotisono.getTysound()==2L){
						img_background = BitmapFactory.decodeResource(context.getResources(), R.drawable.twinsound_tono_llamada_background);
					}else if (emotisono.getTysound()==3L){
						img_background = BitmapFactory.decodeResource(context.getResources(), R.drawable.twinsound_notificacion_background);
					}else if (emotisono.getTysound()==4L){
						img_background = BitmapFactory.decodeResource(context.getResources(), R.drawable.twinsound_alarma_background);
					}else if (emotisono.getTysound()==10L){
						img_background = BitmapFactory.decodeResource(context.getResources(), R.drawable.twinsound_neutro_background);
					}else{
						img_background = BitmapFactory.decodeResource(context.getResources(), R.drawable.twinsound_musica_background);
					}
				}
				
			}
			
			
			// If a background resource cannot be decoded, decodeResource gives null and this call
			// throws, so the method returns null.
			int width = img_background.getWidth();
			int height = img_background.getHeight();
			combinedBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			Canvas comboImage = new Canvas(combinedBitmap);
			comboImage.drawBitmap(img_background, 0f, 0f, null);
			
			
			//finalmente centramos la imagen
	        // Centramos la imagen teniendo en cuenta la misma
	        int halfWidth  = img_background.getWidth()/2;
	        // Without reduccion_size, the box is the whole background. A positive r makes each
	        // half-size W/2 - W/r: a 192-pixel side with r = 6 gives 96 - 32 = 64, the same as the
	        // default in getImageEmotiSONO. As there, r of 2 or less gives a zero or negative
	        // half-size.
	        if (reduccion_size>0){
	        	halfWidth = img_background.getWidth()/2-img_background.getWidth()/reduccion_size;
	        }
	        int halfHeight = img_background.getHeight()/2;
	        if (reduccion_size>0){
	        	halfHeight = img_background.getHeight()/2-img_background.getHeight()/reduccion_size;
	        }
	        int X		   = img_background.getWidth()/2;
	        int Y		   = img_background.getHeight()/2;
	        
	        Rect dstRectForRender = new Rect( X-halfWidth, Y-halfHeight, X+halfWidth, Y+halfHeight);
            comboImage.drawBitmap(ems_bitmap, null, dstRectForRender, null);
		
			// ahora le metemos una transparencia a las esquinas
			if (combinedBitmap!=null){
				// This path uses getRoundedCornerBitmap, a different UserService helper from the
				// one called in getImageEmotiSONO; its result is what the caller receives.
				combinedBitmap= UserService.getRoundedCornerBitmap(combinedBitmap,IConstants.ROUNDED_CORNER_INBOX);
			}


		}catch (Exception e) {
		}
		
		return combinedBitmap;
		
	}
	
	
	/**
	 * Devuelve si un archivo es emotisono o no
	 * 
	 * @param pathimagen
	 * @return
	 */
	public static boolean returnIfArchivoIsEmotiSONO(String pathimagen){
		// True only when the string starts with the upper-case letters AUD at index 0. The test is
		// case-sensitive and looks at the whole string, so "AUD2.mp3" gives true while
		// "/dir/AUD2.mp3" or "aud2.mp3" gives false. Null gives false.
		boolean returned = false;
		
		if (pathimagen!=null){
			try {
				if (pathimagen.indexOf("AUD")==0) {
					returned = true;
				}
			}catch (Exception e) {
			}
		}
		
		return returned;
	}
	
	
}
