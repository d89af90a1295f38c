/*
 * Translates bone, morph and character names between the Japanese names used in MMD model files
 * and English "universal" names, using one flat static table of name groups. The byte decoders
 * turn a Shift-JIS, UTF-16 or UTF-8 byte range into a String and, when asked, pass it to
 * convertToUniversal. Both lookup directions first fold full-width ASCII to plain ASCII. They then
 * scan the table from the start and answer from the first group that holds the name. Names not
 * found fall back to suffix handling, which recurses on the stripped name. Nothing here writes to
 * the table, so the calls need no particular order.
 */
package rendering.file;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * theStrings is read as a run of groups: the universal name first, the MMD name second, then any
 * aliases, closed by null. One extra null after the last group ends the table, and both lookup
 * loops stop on it, so every new group needs its closing null and the terminator must stay last. A
 * numbered block may hold two groups, as blocks 14 and 19 do.
 */
public class uniText {

	/*
	 * Conversion between MMD format and universal format
	 */
	
	static private String theStrings [] = {
		/*
		 * FORMAT: groups of Universal, MMD, further aliases..., null
		 * 
		 * For example:
		 * { "Universal1", "MMD1", "Alias1", null, "Universal2", "MMD2", null, null }
		 */
		
	/*
	 * Bones
	 */
	
	/*0*/
	"root ground", "全ての親",
	null,
	
	/*1*/
	"root hips", "腰",
	null,
	
	/*2*/
	"center", "センター",
	null,
	
	/*3*/
	"center0", "センター0",
	null,
	
	/*4*/
	"groove", "グルーブ",
	null,
	
	/*5*/
	"spine lower", "上半身",
	"spine",
	"spine 1",
	null,
	
	/*6*/
	"spine middle 1", "上半身2",
	"spine1",
	"spine middle",
	null,
	
	/*7*/
	"spine middle 2", "上半身2.5",
	"spine2",
	null,
	
	/*8*/
	"spine upper", "上半身3",
	"spine 2", "spine3",
	null,
	
	/*9*/
	"pelvis", "下半身",
	null,
	
	/*10*/
	"breasts", "胸",
	null,
	
	/*11*/
	"breast left base", "左胸基",
	"Breast_Left_base",
	null,
	
	/*12*/
	"breast left", "左胸1",
	"左胸",
	"左乳",
	"左ちち",
	"breast left 1",
	null,
	
	/*13*/
	"breast left 2", "左乳首",
	"左胸上2",
	null,
	
	/*14*/
	"breast left 3", "左胸3",
	null,
	"breast left also", "左胸_0_1",
	null,
	
	/*15*/
	"breast left extra", "左胸2",
	null,
	
	/*16*/
	"breast right base", "右胸基",
	"Breast_Right_base",
	null,
	
	/*17*/
	"breast right", "右胸1",
	"右胸",
	"右乳",
	"右ちち",
	"breast right 1",
	null,
	
	/*18*/
	"breast right 2", "右乳首",
	"右胸上2",
	null,
	
	/*19*/
	"breast right 3", "右胸3",
	null,
	"breast right also", "右胸_0_1",
	null,
	
	/*20*/
	"breast right extra", "右胸2",
	null,
	
	/*21*/
	"left labia", "左陰唇",
	null,
	
	/*22*/
	"right labia", "右陰唇",
	null,
	
	/*23*/
	"arm left shoulder 1", "左肩",
	"arm left shoulder a",
	null,
	
	/*24*/
	"arm left shoulder 2", "左腕",
	"arm left shoulder b",
	null,
	
	/*25*/
	"arm left elbow", "左ひじ",
	"arm left forearm",
	null,
	
	/*26*/
	"arm left wrist", "左手首",
	"arm left hand",
	null,
	
	/*27*/
	"arm right shoulder 1", "右肩",
	"arm right shoulder a",
	null,
	
	/*28*/
	"arm right shoulder 2", "右腕",
	"arm right shoulder b",
	null,
	
	/*29*/
	"arm right elbow", "右ひじ",
	"arm right forearm",
	null,
	
	/*30*/
	"arm right wrist", "右手首",
	"arm right hand",
	null,
	
	/*31*/
	"leg left thigh", "左足",
	null,
	
	/*32*/
	"leg left knee", "左ひざ",
	null,
	
	/*33*/
	"leg left ankle", "左足首",
	"leg left foot",
	null,
	
	/*34*/
	"leg left toes", "左つま先",
	"足首_L_",
	"左足首_",
	"左足首先",
	"左足先",
	"leg left foot toes",
	null,
	
	/*35*/
	"leg right thigh", "右足",
	null,
	
	/*36*/
	"leg right knee", "右ひざ",
	null,
	
	/*37*/
	"leg right ankle", "右足首",
	"leg right foot",
	null,
	
	/*38*/
	"leg right toes", "右つま先",
	"足首_R_",
	"右足首_",
	"右足首先",
	"右足先",
	"leg right foot toes",
	null,
	
	/*39*/
	"head neck lower", "首",
	null,
	
	/*40*/
	"head neck middle", "首の中央",
	null,
	
	/*41*/
	"head neck upper", "頭",
	null,
	
	/*42*/
	"head jaw", "下顎",
	"顎",
	null,
	
	/*43*/
	"head tongue 1", "舌1",
	"舌",
	null,
	
	/*44*/
	"head tongue 2", "舌2",
	null,
	
	/*45*/
	"head tongue 3", "舌3",
	null,
	
	/*46*/
	"head eyeball left", "左目",
	null,
	
	/*47*/
	"head eyeball right", "右目",
	null,
	
	/*48*/
	"head eyelid left both", "head eyelid left both",
	null,
	
	/*49*/
	"head eyelid left lower", "head eyelid left lower",
	"head eyelid left low 2",
	"head eyelid lower l 2",
	"head eyelid lower left",
	null,
	
	/*50*/
	"head eyelid left lower a", "head eyelid left lower a",
	"head eyelid left low 1",
	"head eyelid lower l 1",
	null,
	
	/*51*/
	"head eyelid left lower b", "head eyelid left lower b",
	"head eyelid left low 3",
	"head eyelid lower l 3",
	null,
	
	/*52*/
	"head eyelid left upper", "head eyelid left upper",
	"head eyelid left up 2",
	"head eyelid upper l 2",
	"head eyelid upper left",
	null,
	
	/*53*/
	"head eyelid left upper a", "head eyelid left upper a",
	"head eyelid left up 1",
	"head eyelid upper l 1",
	null,
	
	/*54*/
	"head eyelid left upper b", "head eyelid left upper b",
	"head eyelid left up 3",
	"head eyelid upper l 3",
	null,
	
	/*55*/
	"head eyelid right both", "head eyelid right both",
	null,
	
	/*56*/
	"head eyelid right lower", "head eyelid right lower",
	"head eyelid right low 2",
	"head eyelid lower r 2",
	"head eyelid lower right",
	null,
	
	/*57*/
	"head eyelid right lower a", "head eyelid right lower a",
	"head eyelid right low 1",
	"head eyelid lower r 1",
	null,
	
	/*58*/
	"head eyelid right lower b", "head eyelid right lower b",
	"head eyelid right low 3",
	"head eyelid lower r 3",
	null,
	
	/*59*/
	"head eyelid right upper", "head eyelid right upper",
	"head eyelid right up 2",
	"head eyelid upper r 2",
	"head eyelid upperr r 2",
	"head eyelid upper right",
	null,
	
	/*60*/
	"head eyelid right upper a", "head eyelid right upper a",
	"head eyelid right up 1",
	"head eyelid upper r 2",
	"head eyelid upperr r 1",
	null,
	
	/*61*/
	"head eyelid right upper b", "head eyelid right upper b",
	"head eyelid right up 3",
	"head eyelid upper r 2",
	"head eyelid upperr r 3",
	null,
	
	/*62*/
	"arm left assist", "左腕補助", "arm left shoulder 2 ctr",
	"arm left shoulder ctr1", "arm left shoulder adj 2", "arm left fix",
	null,
	
	/*63*/
	"arm left twist", "左腕捩", "arm left shoulder 2 ctr2",
	"arm left shoulder ctr2", "arm left up 1",
	null,
	
	/*64*/
	"arm left hand twist", "左手捩", "arm left elbow ctr2",
	"arm left adjusts elbow ctr1", "arm left low",
	null,
	
	/*65*/
	"arm right assist", "右腕補助", "arm right shoulder 2 ctr",
	"arm right shoulder ctr1", "arm right shoulder adj 2", "arm right fix",
	null,
	
	/*66*/
	"arm right twist", "右腕捩", "arm right shoulder 2 ctr2",
	"arm right shoulder ctr2", "arm right up 1",
	null,
	
	/*67*/
	"arm right hand twist", "右手捩", "arm right elbow ctr2",
	"arm right adjusts elbow ctr1", "arm right low",
	null,
	
	/*68*/
	"arm left hand", "左手",
	null,
	
	/*69*/
	"arm right hand", "右手",
	null,
	
	/*70*/
	"arm left finger 1a", "左親指0",
	"arm left hand thumb 1",
	null,
	
	/*71*/
	"arm left finger 1b", "左親指1",
	"arm left hand thumb 2",
	null,
	
	/*72*/
	"arm left finger 1c", "左親指2",
	"arm left hand thumb 3",
	null,
	
	/*73*/
	"arm left finger 2a", "左人指1",
	"arm left hand index 1",
	null,
	
	/*74*/
	"arm left finger 2b", "左人指2",
	"arm left hand index 2",
	null,
	
	/*75*/
	"arm left finger 2c", "左人指3",
	"arm left hand index 3",
	null,
	
	/*76*/
	"arm left finger 3a", "左中指1",
	"arm left hand middle 1",
	null,
	
	/*77*/
	"arm left finger 3b", "左中指2",
	"arm left hand middle 2",
	null,
	
	/*78*/
	"arm left finger 3c", "左中指3",
	"arm left hand middle 3",
	null,
	
	/*79*/
	"arm left finger 4a", "左薬指1",
	"arm left hand ring 1",
	null,
	
	/*80*/
	"arm left finger 4b", "左薬指2",
	"arm left hand ring 2",
	null,
	
	/*81*/
	"arm left finger 4c", "左薬指3",
	"arm left hand ring 3",
	null,
	
	/*82*/
	"arm left finger 5a", "左小指1",
	"arm left hand pinky 1",
	null,
	
	/*83*/
	"arm left finger 5b", "左小指2",
	"arm left hand pinky 2",
	null,
	
	/*84*/
	"arm left finger 5c", "左小指3",
	"arm left hand pinky 3",
	null,
	
	/*85*/
	"arm left finger 5 base", "左小指ベース",
	null,
	
	/*86*/
	"arm right finger 1a", "右親指0",
	"arm right hand thumb 1",
	null,
	
	/*87*/
	"arm right finger 1b", "右親指1",
	"arm right hand thumb 2",
	null,
	
	/*88*/
	"arm right finger 1c", "右親指2",
	"arm right hand thumb 3",
	null,
	
	/*89*/
	"arm right finger 2a", "右人指1",
	"arm right hand index 1",
	null,
	
	/*90*/
	"arm right finger 2b", "右人指2",
	"arm right hand index 2",
	null,
	
	/*91*/
	"arm right finger 2c", "右人指3",
	"arm right hand index 3",
	null,
	
	/*92*/
	"arm right finger 3a", "右中指1",
	"arm right hand middle 1",
	null,
	
	/*93*/
	"arm right finger 3b", "右中指2",
	"arm right hand middle 2",
	null,
	
	/*94*/
	"arm right finger 3c", "右中指3",
	"arm right hand middle 3",
	null,
	
	/*95*/
	"arm right finger 4a", "右薬指1",
	"arm right hand ring 1",
	null,
	
	/*96*/
	"arm right finger 4b", "右薬指2",
	"arm right hand ring 2",
	null,
	
	/*97*/
	"arm right finger 4c", "右薬指3",
	"arm right hand ring 3",
	null,
	
	/*98*/
	"arm right finger 5a", "右小指1",
	"arm right hand pinky 1",
	null,
	
	/*99*/
	"arm right finger 5b", "右小指2",
	"arm right hand pinky 2",
	null,
	
	/*100*/
	"arm right finger 5c", "右小指3",
	"arm right hand pinky 3",
	null,
	
	/*101*/
	"arm right finger 5 base", "右小指ベース",
	null,
	
	/*102*/
	"arm left finger 1", "左親指",
	null,
	
	/*103*/
	"arm left finger 2", "左人差指",
	"左人指",
	null,
	
	/*104*/
	"arm left finger 3", "左中指",
	null,
	
	/*105*/
	"arm left finger 4", "左薬指",
	null,
	
	/*106*/
	"arm left finger 5", "左小指",
	null,
	
	/*107*/
	"arm right finger 1", "右親指",
	null,
	
	/*108*/
	"arm right finger 2", "右人差指",
	"右人指",
	null,
	
	/*109*/
	"arm right finger 3", "右中指",
	null,
	
	/*110*/
	"arm right finger 4", "右薬指",
	null,
	
	/*111*/
	"arm right finger 5", "右小指",
	null,
	
	/*112*/
	"chest left", "左胸の",
	null,
	
	/*113*/
	"chest right", "右胸の",
	null,
	
	/*114*/
	"arm left sleeve", "左袖",
	null,
	
	/*115*/
	"arm right sleeve", "右袖",
	null,
	
	/*116*/
	"arm sleeve", "袖",
	null,
	
	/*117*/
	"skirt side", "腰飾り",
	null,
	
	/*118*/
	"skirt left front", "左ｽｶｰﾄ前",
	null,
	
	/*119*/
	"skirt left back", "左ｽｶｰﾄ後",
	null,
	
	/*120*/
	"skirt right front", "右ｽｶｰﾄ前",
	null,
	
	/*121*/
	"skirt right back", "右ｽｶｰﾄ後",
	null,
	
	/*122*/
	"skirt left ahead", "左スカート前",
	null,
	
	/*123*/
	"skirt left rear", "左スカート後",
	null,
	
	/*124*/
	"skirt right ahead", "右スカート前",
	null,
	
	/*125*/
	"skirt right rear", "右スカート後",
	null,
	
	/*126*/
	"microphone", "マイク",
	null,
	
	/*127*/
	"headset", "ヘッドセット",
	null,
	
	/*128*/
	"for attachment", "アタッチメント用",
	null,
	
	/*129*/
	"for glasses", "めがね用",
	null,
	
	/*130*/
	"arm left hand possession", "左持ち手",
	null,
	
	/*131*/
	"arm left hand possession +", "+左持ち手",
	null,
	
	/*132*/
	"arm right hand possession", "右持ち手",
	null,
	
	/*133*/
	"arm right hand possession +", "+右持ち手",
	null,
	
	/*134*/
	"upper body 2", "上半身2",
	null,
	
	/*135*/
	"head eyeball both", "両目",
	null,
	
	/*136*/
	"head eyeball left light", "左目光",
	null,
	
	/*137*/
	"head eyeball right light", "右目光",
	null,	
		
	/*138*/
	"hair parent", "髪親",
	null,	
		
	/*139*/
	"hair posterior origin", "後髪元",
	null,	
		
	/*140*/
	"hair bangs origin", "前髪元",
	null,	
	
	/*141*/
	"tie1", "ﾈｸﾀｲ1",
	null,	
	
	/*142*/
	"tie2", "ﾈｸﾀｲ2",
	null,	
	
	/*143*/
	"tie3", "ﾈｸﾀｲ3",
	null,	
	
	/*144*/
	"tie4", "ﾈｸﾀｲ4",
	null,	
	
	/*145*/
	"hair1", "前髪1",
	null,	
	
	/*146*/
	"hair2", "前髪2",
	null,	
	
	/*147*/
	"hair3", "前髪3",
	null,	
	
	/*148*/
	"twintail1 left", "左髪1",
	null,	
	
	/*149*/
	"twintail2 left", "左髪2",
	null,	
	
	/*150*/
	"twintail3 left", "左髪3",
	null,	
	
	/*151*/
	"twintail4 left", "左髪4",
	null,	
	
	/*152*/
	"twintail5 left", "左髪5",
	null,	
	
	/*153*/
	"twintail6 left", "左髪6",
	null,	
	
	/*154*/
	"twintail7 left", "左髪7",
	null,	
	
	/*155*/
	"twintail8 left", "左髪8",
	null,	
	
	/*156*/
	"twintail9 left", "左髪9",
	null,	
	
	/*157*/
	"twintail10 left", "左髪10",
	null,	
	
	/*158*/
	"twintail1 right", "右髪1",
	null,	
	
	/*159*/
	"twintail2 right", "右髪2",
	null,	
	
	/*160*/
	"twintail3 right", "右髪3",
	null,	
	
	/*161*/
	"twintail4 right", "右髪4",
	null,	
	
	/*162*/
	"twintail5 right", "右髪5",
	null,	
	
	/*163*/
	"twintail6 right", "右髪6",
	null,	
	
	/*164*/
	"twintail7 right", "右髪7",
	null,	
	
	/*165*/
	"twintail8 right", "右髪8",
	null,	
	
	/*166*/
	"twintail9 right", "右髪9",
	null,	
	
	/*167*/
	"twintail10 right", "右髪10",
	null,	
	
	/*168*/
	"ik tie", "ﾈｸﾀｲIK",
	null,	
	
	/*169*/
	"ik left twintail", "左髪IK",
	null,	
	
	/*170*/
	"ik right twintail", "右髪IK",
	null,	
	
	/*171*/
	"ik left leg", "左足IK",
	null,	
	
	/*172*/
	"ik right leg", "右足IK",
	null,	
	
	/*173*/
	"ik left toes", "左つま先IK",
	null,	
	
	/*174*/
	"ik right toes", "右つま先IK",
	null,	
	
	/*175*/
	"ik left leg parent", "腰キャンセル左",
	null,	
	
	/*176*/
	"ik right leg parent", "腰キャンセル左右",
	null,	
	
	/*177*/
	"waist cancel left", "腰キャンセル左",
	null,	
	
	/*178*/
	"waist cancel right", "腰キャンセル右",
	null,	
		
	/*
	 * Morphs
	 */
	
	/*179*/
	"shape a", "あ",
	null,
	
	/*180*/
	"shape e", "え",
	null,
	
	/*181*/
	"shape i", "い",
	null,
	
	/*182*/
	"shape o", "お",
	null,
	
	/*183*/
	"shape u", "う",
	null,
	
	/*184*/
	"shape niyari", "にやり",
	null,
	
	/*185*/
	"shape mabataki", "まばたき",
	null,
	
	/*186*/
	"shape hau", "はぅ",
	null,
	
	/*187*/
	"shape warai", "笑い",
	null,
	
	/*188*/
	"shape wink", "ウィンク",
	null,
	
	/*189*/
	"shape majime", "真面目",
	null,
	
	/*190*/
	"shape komaru", "困る",
	null,
	
	/*191*/
	"shape nikori", "にこり",
	null,
	
	/*192*/
	"shape ikari", "怒り",
	null,
	
	/*193*/
	"shape ue", "上",
	null,
	
	/*194*/
	"shape sita", "下",
	null,
	
	/*
	 * Description
	 */
	
	/*195*/
	"Miku Hatsune", "初音ミク",
	null,
	
	/*196*/
	"Neru Akita", "亞北ネル",
	null,
	
	/*197*/
	"Meiko Sakine", "咲音メイコ",
	null,
	
	/*198*/
	"Rin Kagamine", "鏡音リン",
	null,
	
	/*199*/
	"Ren Kagamine", "鏡音レン",
	null,
	
	/*200*/
	"Kaito", "カイト",
	null,
	
	/*201*/
	"Haku Yowane", "弱音ハク",
	null,
	
	/*
	 * Terminator
	 */
	
	null,
	
	};

	
	/*
	 * Replaces full-width ASCII forms (U+FF00 - U+FF5E) with their plain ASCII counterparts.
	 */
	
	static private String convertFullWidthCharacters (String Original) {
		
		String S = Original;
		
		int position;
		
		// Rebinding S leaves the caller's string untouched, and each replacement keeps the length
		// the same, so position and the loop bound stay in step.
		for (position = 0; position < S.length(); position++) {
			// Only U+FF00 to U+FF5E is folded; half-width katakana such as ｽ and ﾈ lie above that
			// range and pass through, so table names written with them still match.
			if (S.charAt(position) >= 0xff00 && S.charAt(position) <= 0xff5e) {
				// Subtracting 0xFF00 and adding 0x20 maps full-width Ａ (U+FF21) to 0x21 + 0x20 =
				// 0x41, plain 'A', and U+FF00 to a plain space.
				S = 
		S.substring(0, position) +
		(char)(S.charAt(position) - 0xff00 + 0x20) +
		S.substring(position + 1);
			}
		}
		
		// A null argument fails at S.length() with a NullPointerException, so both lookups, which
		// call this first, need non-null input.
		return S;
	}
	
	static public String convertBytes_ShiftJIS_to_UTF8 (byte [] Bytes, int offset, int length, boolean convertStrings) {
		
		// allocate throws IllegalArgumentException for a negative length, and put throws
		// IndexOutOfBoundsException when offset and length reach outside Bytes, so a bad range
		// fails here before any decoding.
		ByteBuffer B = ByteBuffer.allocate(length);
		B.put(Bytes, offset, length);
		
		String s = "";
		
		// If the charset name is unsupported, the exception is swallowed and s stays "", so the
		// caller gets an empty string instead of an error; convertToUniversal also returns "" for
		// it.
		try { s = new String(Bytes, offset, length, "Shift-JIS"); } catch (UnsupportedEncodingException e) {}
		// Encodes the decoded text as UTF-8 and decodes it again; the value returned is an
		// ordinary Java String, not a UTF-8 byte array.
		try { byte [] b = s.getBytes("UTF-8"); s = new String(b, "UTF-8"); } catch (UnsupportedEncodingException e) {}
		
		// convertStrings chooses between the raw decoded text and its universal name.
		if (convertStrings) return convertToUniversal(s); else return s;
	}

	/**
	 * Java's "UTF-16" decoder reads a leading byte-order mark to pick the byte order and assumes
	 * big-endian without one: FF FE 41 00 gives "A", while 41 00 with no mark gives U+4100.
	 */
	static public String convertBytes_UTF16_to_UTF8 (byte [] Bytes, int offset, int length, boolean convertStrings) {
		
		ByteBuffer B = ByteBuffer.allocate(length);
		B.put(Bytes, offset, length);
		
		String s = "";
		
		try { s = new String(Bytes, offset, length, "UTF-16"); } catch (UnsupportedEncodingException e) {}
		try { byte [] b = s.getBytes("UTF-8"); s = new String(b, "UTF-8"); } catch (UnsupportedEncodingException e) {}
		
		if (convertStrings) return convertToUniversal(s); else return s;
	}

	/**
	 * Decodes the range as UTF-8 in one step, with no re-encoding, and the same bounds checks as
	 * the Shift-JIS variant.
	 */
	static public String convertBytes_to_UTF8 (byte [] Bytes, int offset, int length, boolean convertStrings) {
		
		ByteBuffer B = ByteBuffer.allocate(length);
		B.put(Bytes, offset, length);
		
		String s = "";
		
		try { s = new String(Bytes, offset, length, "UTF-8"); } catch (UnsupportedEncodingException e) {}
		
		if (convertStrings) return convertToUniversal(s); else return s;
	}

	static public void convertFile_ShiftJIS_to_UTF8 (String Source, String Destination) {
		
	}
	
	/**
	 * Returns the universal name of the first group that contains the folded S in any slot, so a
	 * universal name, an MMD name or an alias all map to that group's first entry. Failing that,
	 * it tries the 先, D and EX suffixes in that order, and otherwise returns the folded text.
	 */
	static public String convertToUniversal (String S) {

		/*
		 * Normalize full-width characters before the lookup.
		 */
		String SS =
		convertFullWidthCharacters(S);
		
		// i walks every entry, while j holds the index where the current group starts, which is
		// where its universal name sits.
		int i = 0, j = 0;
		
		// The first match wins for names listed twice: 上半身2 is in groups 6 and 134 and always
		// gives "spine middle 1", and 腰キャンセル左 always gives "ik left leg parent".
		do {
			// A null closes a group, so the next group starts right after it. For 腰 at index 4,
			// the null at index 2 set j to 3, so the match returns theStrings[3], "root hips".
			if (theStrings[i] == null)
				j = i + 1;
			else
				if (SS.equals(theStrings[i]))
					return theStrings[j];
			
			// The loop ends when j lands on the terminator: the last group's closing null sets j
			// to the terminator's index, and the condition then fails.
			i++;
		} while (theStrings[j] != null);
		
		/*
		 * Unknown name: strip a known suffix, convert the rest and
		 * append the suffix again if the rest was recognized.
		 */
		
		if (SS.endsWith("先")) {
			// Recognition is detected by S3 differing from S2: 左ひじ先 strips to 左ひじ, which maps to
			// "arm left elbow", giving "arm left elbow destination". A group whose universal and
			// MMD names are equal, such as "head eyelid left both", maps to itself, so its 先 form
			// falls through unchanged.
			String S2 = SS.substring(0, SS.length() - 1);
			String S3 = convertToUniversal(S2);
			if (!S3.equals(S2)) return S3 + " destination";
		}

		// Reached only if the 先 branch did not return. Full-width Ｄ was already folded, so 左足Ｄ
		// becomes "leg left thigh D". The recursion lets suffixes stack: 左足先D strips to 左足先, an
		// alias of "leg left toes", giving "leg left toes D".
		if (SS.endsWith("D")) {
			String S2 = SS.substring(0, SS.length() - 1);
			String S3 = convertToUniversal(S2);
			if (!S3.equals(S2)) return S3 + " D";
		}

		// Strips two characters, so 左足EX gives "leg left thigh EX".
		if (SS.endsWith("EX")) {
			String S2 = SS.substring(0, SS.length() - 2);
			String S3 = convertToUniversal(S2);
			if (!S3.equals(S2)) return S3 + " EX";
		}

		// Returns the folded string, not S, so full-width letters come back as ASCII even when
		// nothing matched.
		return SS;
	}
	
	/**
	 * Mirrors convertToUniversal but answers with the group's second entry. An MMD name maps to
	 * itself, and a universal name or alias maps to its MMD name, as 左胸 does to 左胸1.
	 */
	static public String convertToMMD (String S) {
		
		String SS =
		convertFullWidthCharacters(S);
		
		// j holds the current group's MMD slot, one past its start; it therefore starts at 1 and
		// is reset to i + 2 after each null.
		int i = 0, j = 1;
		
		// The first match wins here too: "head eyelid upper r 2" is listed in groups 59, 60 and 61
		// and always gives group 59's "head eyelid right upper".
		do {
			if (theStrings[i] == null)
				j = i + 2;
			else
				if (SS.equals(theStrings[i]))
					return theStrings[j];
			
			// After the last group's null at index length - 2, j becomes length, one past the
			// terminator. The bounds test must therefore come before the array read, or the read
			// would throw ArrayIndexOutOfBoundsException.
			i++;
		} while (j < theStrings.length && theStrings[j] != null);
		
		// Only " destination" is turned back into 先, so "arm left elbow destination" gives 左ひじ先.
		// Names ending in " D" or " EX" that are not themselves listed come back unchanged.
		if (SS.endsWith(" destination")) {
			String S2 = SS.substring(0, SS.length() - " destination".length());
			String S3 = convertToMMD(S2);
			if (!S3.equals(S2)) return S3 + "先";
		}
		
		// As in convertToUniversal, an unmatched name comes back with its full-width ASCII folded.
		return SS;
	}
	
	static	public String convert_garbageASCII_to_Japanese (String S) {
		return null;
	}
	
	static public String convert_Japanese_to_garbageASCII (String S) {
		return null;
	}
}
