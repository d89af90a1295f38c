/*
 * Defines named char constants for control codes, ASCII letters and punctuation, Latin-1 accented
 * letters and key-cap symbols, plus static helpers built on them that hold no state and need no
 * call order. Accent handling rests on one list: getAccent's switch decides which letters count as
 * accented, hasAccent checks its result against the null char, and getWithoutAccent uses hasAccent
 * and isUppercase to choose the switch that strips the mark. Case conversion moves ASCII letters
 * by a fixed offset and maps accented letters in pairs through switches, leaving other characters
 * unchanged. The two visual helpers translate between control codes used for keys and the symbols
 * shown for those keys.
 */
package rendering.tools;

/**
 * Named character constants and helpers for case, accent and visual-key conversion.
 **/
public class uniChar
{
    /**
     * Codes 0 to 27 follow in order, then 30 and 31; 28 and 29 are declared further down as
     * kCharLeft and kCharRight. Several codes stand for keys such as Home, Enter and the arrows,
     * and convertLiteralToVisual matches on exactly these values.
     */
    public static final char kCharNull				= 0; // NULL
    public static final char kCharHome				= 1; // nonstandard control code, typically the same as SOH
    public static final char kCharSTX				= 2; // STX
    public static final char kCharEnter				= 3; // nonstandard control code, typically the same as ETX
    public static final char kCharEnd				= 4; // nonstandard control code, typically the same as EOT
    public static final char kCharHelp				= 5; // nonstandard control code, typically the same as ENQ
    public static final char kCharACK				= 6; // ACK 
    public static final char kCharBEL				= 7; // BEL
    public static final char kCharBackspace			= 8; // BS,  backspace
    public static final char kCharTab				= 9; // HT,  tab
    public static final char kCharLineFeed			= 10; // LF,  line feed
    public static final char kCharPageUp			= 11; // VT,  nonstandard control code, typically the same as VT
    public static final char kCharPageDown			= 12; // FF,  nonstandard control code, typically the same as FF
    public static final char kCharReturn			= 13; // CR,  carriage return
    public static final char kCharSO				= 14; // SO,  shift out
    public static final char kCharSI				= 15; // SI,  shift in
    /**
     * kCharFunctionKey has no visual symbol, so convertLiteralToVisual returns it unchanged.
     */
    public static final char kCharFunctionKey		= 16; // DLE, nonstandard control code, typically the same as DLE
    public static final char kCharDC1				= 17; // DC1,  device control 1
    public static final char kCharDC2				= 18; // DC2,  device control 2
    public static final char kCharDC3				= 19; // DC3,  device control 3
    public static final char kCharDC4				= 20; // DC4,  device control 4
    public static final char kCharNAK				= 21; // NAK
    public static final char kCharSYN				= 22; // SYN
    public static final char kCharETB				= 23; // ETB
    public static final char kCharCAN				= 24; // CAN, cancel
    public static final char kCharEM				= 25; // EM,  end of media
    public static final char kCharSUB				= 26; // SUB, substitute
    public static final char kCharEscape			= 27; // ESC
    /**
     * Up and Down take 30 and 31, and Left and Right take 28 and 29, so the four arrow keys form
     * one block of codes 28 to 31.
     */
    public static final char kCharUp				= 30; // nonstandard control code, typically the same as RS
    public static final char kCharDown				= 31; // nonstandard control code, typically the same as US
    public static final char kCharSpace				= 32; // printable by definition
    /**
     * Digits and letters keep their ASCII values, so kChar0 + 5 equals kChar5 and kCharA + 32
     * equals kChara, the same gap that kShiftToLower holds.
     */
    public static final char kChar0					= 48; // printable by definition
    public static final char kChar1					= 49; // printable by definition
    public static final char kChar2					= 50; // printable by definition
    public static final char kChar3					= 51; // printable by definition
    public static final char kChar4					= 52; // printable by definition
    public static final char kChar5					= 53; // printable by definition
    public static final char kChar6					= 54; // printable by definition
    public static final char kChar7					= 55; // printable by definition
    public static final char kChar8					= 56; // printable by definition
    public static final char kChar9					= 57; // printable by definition
    public static final char kCharAt				= 64; // printable by definition
    public static final char kCharA					= 65; // printable by definition
    public static final char kCharB					= 66; // printable by definition
    public static final char kCharC					= 67; // printable by definition
    public static final char kCharD					= 68; // printable by definition
    public static final char kCharE					= 69; // printable by definition
    public static final char kCharF					= 70; // printable by definition
    public static final char kCharG					= 71; // printable by definition
    public static final char kCharH					= 72; // printable by definition
    public static final char kCharI					= 73; // printable by definition
    public static final char kCharJ					= 74; // printable by definition
    public static final char kCharK					= 75; // printable by definition
    public static final char kCharL					= 76; // printable by definition
    public static final char kCharM					= 77; // printable by definition
    public static final char kCharN					= 78; // printable by definition
    public static final char kCharO					= 79; // printable by definition
    public static final char kCharP					= 80; // printable by definition
    public static final char kCharQ					= 81; // printable by definition
    public static final char kCharR					= 82; // printable by definition
    public static final char kCharS					= 83; // printable by definition
    public static final char kCharT					= 84; // printable by definition
    public static final char kCharU					= 85; // printable by definition
    public static final char kCharV					= 86; // printable by definition
    public static final char kCharW					= 87; // printable by definition
    public static final char kCharX					= 88; // printable by definition
    public static final char kCharY					= 89; // printable by definition
    public static final char kCharZ					= 90; // printable by definition
    public static final char kChara					= 97; // printable by definition
    public static final char kCharb					= 98; // printable by definition
    public static final char kCharc					= 99; // printable by definition
    public static final char kChard					= 100; // printable by definition
    public static final char kChare					= 101; // printable by definition
    public static final char kCharf					= 102; // printable by definition
    public static final char kCharg					= 103; // printable by definition
    public static final char kCharh					= 104; // printable by definition
    public static final char kChari					= 105; // printable by definition
    public static final char kCharj					= 106; // printable by definition
    public static final char kChark					= 107; // printable by definition
    public static final char kCharl					= 108; // printable by definition
    public static final char kCharm					= 109; // printable by definition
    public static final char kCharn					= 110; // printable by definition
    public static final char kCharo					= 111; // printable by definition
    public static final char kCharp					= 112; // printable by definition
    public static final char kCharq					= 113; // printable by definition
    public static final char kCharr					= 114; // printable by definition
    public static final char kChars					= 115; // printable by definition
    public static final char kChart					= 116; // printable by definition
    public static final char kCharu					= 117; // printable by definition
    public static final char kCharv					= 118; // printable by definition
    public static final char kCharw					= 119; // printable by definition
    public static final char kCharx					= 120; // printable by definition
    public static final char kChary					= 121; // printable by definition
    public static final char kCharz					= 122; // printable by definition
    /**
     * DEL 127 maps to kVisualDelete while backspace 8 maps to kVisualBackspace, so the two delete
     * keys stay distinct when shown.
     */
    public static final char kCharDelete			= 127; // DEL
    
    /**
     * Several constants below share a value: kCurrencyDollar and kCharDollarSign are both '$',
     * kCharGrave equals kAccentGrave, kCharCarat equals kAccentCircumflex and kAccentTilde equals
     * kCharTilde. Java rejects duplicate case constants, so two such names can never both be case
     * labels in one switch.
     */
    public static final char kCharHyphenMinus			= '-';
    public static final char kCharExclamationMark		= '!';
    public static final char kCharInvertedExclamation	= 161; // ¡
    public static final char kCharInvertedQuestion  	= 191; // ¿
    /**
     * The euro and peso signs lie outside Latin-1 but still fit in one char, as does every
     * constant here, so none of them needs a surrogate pair.
     */
    public static final char kCurrencyEuro				= 8364; // €
    public static final char kCurrencyCent				= 162; // ¢
    public static final char kCurrencyPound				= 163; // £
    public static final char kCurrencyYen				= 165; // ¥
    public static final char kCurrencyPeso				= 0x20B1;
    public static final char kCurrencySign				= 164; // ¤
    public static final char kCurrencyDollar			= '$';
    public static final char kCharQuote					= '"';
    public static final char kCurlyDoubleQuoteLeft		= 8220; // “
    public static final char kCurlyDoubleQuoteRight		= 8221; // ”
    public static final char kCurlySingleQuoteLeft		= 8216; // ‘
    public static final char kCurlySingleQuoteRight		= 8217; // ’
    public static final char kGuillemetDoubleLeft		= 171; //  ( «, sometimes shown as <<)
    public static final char kGuillemetDoubleRight		= 187; //  (  », sometimes shown as >>)
    public static final char kGuillemetSingleLeft		= 8249; //  (  ‹, sometimes shown as <)
    public static final char kGuillemetSingleRight		= 8250; //  (  ›, sometimes shown as >)
    public static final char kCharApostrophe			= '\'';
    /**
     * The modifier-letter apostrophe is distinct from both the straight apostrophe and
     * kCurlyApostrophe, and no helper in this class converts between them.
     */
    public static final char kModifierLetterApostrophe	= 0x02bc;
    /**
     * Defined from another constant, so it stays a compile-time constant usable as a case label,
     * and it is the same char as kCurlySingleQuoteRight.
     */
    public static final char kCurlyApostrophe			= kCurlySingleQuoteRight;
    public static final char kCharPercentSign			= '%';
    public static final char kCharNumHashtag			= '#';
    public static final char kCharPlusSign				= '+';
    public static final char kCharEqualSign				= '=';
    /**
     * Non-ASCII character literals such as this one compile to the intended code point only if
     * javac reads the source in the encoding it was saved with.
     */
    public static final char kCharNotEqual				= '≠';
    public static final char kCharLessThan				= '<';
    public static final char kCharGreaterThan			= '>';
    public static final char kCharBracketOpen			= '(';
    public static final char kCharBracketClose			= ')';
    public static final char kCharSquareOpen			= '[';
    public static final char kCharSquareClose			= ']';
    public static final char kCharCurlyOpen				= '{';
    public static final char kCharCurlyClose			= '}';
    public static final char kCharCopyright				= '©';
    public static final char kCharRegistered			= '®';
    public static final char kCharTM					= '™';
    public static final char kCharComma					= ',';
    public static final char kCharPeriod				= '.';
    public static final char kCharDollarSign			= '$';
    public static final char kCharAmpersand				= '&';
    public static final char kCharSlash					= '/';
    public static final char kCharBackslash				= '\\';
    public static final char kCharQuestionMark			= '?';
    public static final char kCharColon					= ':';
    public static final char kCharSemicolon				= ';';
    public static final char kCharAsterisk				= '*';
    public static final char kCharUnderscore			= '_';
    public static final char kCharVerticalBar			= '|';
    public static final char kCharTilde					= '~';
    public static final char kCharGrave					= '`';
    /**
     * The ligatures and sharp s carry no accent, so getAccent gives the null char for them and
     * getWithoutAccent returns them unchanged. The case helpers still pair Æ with æ and Œ with œ.
     */
    public static final char kCharAE					= 198; //  (Æ)
    public static final char kCharOE					= 338; //  (Œ)
    public static final char kCharae					= 230; //  (æ)
    public static final char kCharoe					= 339; //  (œ)
    public static final char kCharSharpS				= 223; //  (ß)
    /**
     * Has the same value 94 as kAccentCircumflex, which getAccent returns for every circumflex
     * letter.
     */
    public static final char kCharCarat					= 94;  //  (^)
    /**
     * Declared apart from the other control codes, these two complete the arrow block 28 to 31
     * that the visual conversion helpers use.
     */
    public static final char kCharLeft					= 28; // nonstandard control code, typically the same as FS
    public static final char kCharRight					= 29; // nonstandard control code, typically the same as GS
    
    /**
     * These are the symbols shown on key caps. convertLiteralToVisual returns them for the
     * matching control codes, and convertVisualToLiteral maps them back. Those with no literal
     * partner, such as the modifier keys, pass through both helpers unchanged.
     */
    public static final char kVisualCommand				= '\u2318';
    public static final char kVisualOption				= '\u2325';
    public static final char kVisualShift				= '\u21E7';
    public static final char kVisualControl				= '\u2303';
    public static final char kVisualShiftOn				= '\u2B06';
    public static final char kVisualEject				= '\u23CF';
    public static final char kVisualSpace				= '\u2423';
    public static final char kVisualPageUp				= '\u21de';
    public static final char kVisualPageDown			= '\u21df';
    public static final char kVisualApple				= '\uf8ff';
    public static final char kVisualCapsLock			= '\u21EA';
    public static final char kVisualEnter				= '\u2324';
    public static final char kVisualEscape				= '\u238B';
    public static final char kVisualPower				= '\u233D';
    public static final char kVisualReturn				= '\u23CE';
    public static final char kVisualTab					= '\u21e5';
    public static final char kVisualNumLock				= '\u21ED';
    public static final char kVisualLeft				= '\u2190';
    public static final char kVisualUp					= '\u2191';
    public static final char kVisualRight				= '\u2192';
    public static final char kVisualDown				= '\u2193';
    public static final char kVisualBackspace			= '\u232b';
    public static final char kVisualClear				= '\u2327';
    public static final char kVisualDelete				= '\u2326';
    public static final char kVisualHome				= '\u21f1';
    public static final char kVisualEnd					= '\u21f2';
    
    /**
     * The dotted arrows have no literal code of their own. convertLiteralToVisual only ever
     * produces the plain arrows, so a dotted arrow converted to a literal and back comes out
     * plain.
     */
    public static final char kVisualLeftDotted			= '\u21e0';
    public static final char kVisualUpDotted			= '\u21e1';
    public static final char kVisualRightDotted			= '\u21e2';
    public static final char kVisualDownDotted			= '\u21e3';
    
    /**
     * Upper and lower forms come in pairs, mostly 32 apart, e.g. kAcuteA 193 and kAcutea 225.
     * getAccent, getWithoutAccent, isUppercase, isLowercase and both case converters each list
     * these letters in their own switch, so a new accented letter must be added to every one of
     * them.
     */
    public static final char kAcuteA				= 193; //  ( Á)
    public static final char kAcutea				= 225; //  ( á)
    public static final char kAcuteE				= 201; //  ( É)
    public static final char kAcutee				= 233; //  ( é)
    public static final char kAcuteI				= 205; //  ( Í)
    public static final char kAcutei				= 237; //  ( í)
    public static final char kAcuteO				= 211; //  ( Ó)
    public static final char kAcuteo				= 243; //  ( ó)
    public static final char kAcuteU				= 218; //  ( Ú)
    public static final char kAcuteu				= 250; //  ( ú)
    public static final char kAcuteY				= 221; //  ( Ý)
    public static final char kAcutey				= 253; //  ( ý)
    /**
     * Spacing acute, which getAccent returns for each of the twelve acute letters above.
     */
    public static final char kAccentAcute			= '\u00B4';
    
    public static final char kGraveA				= 192; //  ( À)
    public static final char kGravea				= 224; //  ( à)
    public static final char kGraveE				= 200; //  ( È)
    public static final char kGravee				= 232; //  ( è)
    public static final char kGraveI				= 204; //  ( Ì)
    public static final char kGravei				= 236; //  ( ì)
    public static final char kGraveO				= 210; //  ( Ò)
    public static final char kGraveo				= 242; //  ( ò)
    public static final char kGraveU				= 217; //  ( Ù)
    public static final char kGraveu				= 249; //  ( ù)
    /**
     * This is the ASCII backquote, the same value as kCharGrave.
     */
    public static final char kAccentGrave			= '\u0060';
    
    public static final char kCircumflexA			= 194; //  ( Â)
    public static final char kCircumflexa			= 226; //  ( â)
    public static final char kCircumflexE			= 202; //  ( Ê)
    public static final char kCircumflexe			= 234; //  ( ê)
    public static final char kCircumflexI			= 206; //  ( Î)
    public static final char kCircumflexi			= 238; //  ( î)
    public static final char kCircumflexO			= 212; //  ( Ô)
    public static final char kCircumflexo			= 244; //  ( ô)
    public static final char kCircumflexU			= 219; //  ( Û)
    public static final char kCircumflexu			= 251; //  ( û)
    public static final char kAccentCircumflex		= '\u005E';
    
    public static final char kDiaeresisA			= 196; //  ( Ä)
    public static final char kDiaeresisa			= 228; //  ( ä)
    public static final char kDiaeresisE			= 203; //  ( Ë)
    public static final char kDiaeresise			= 235; //  ( ë)
    public static final char kDiaeresisI			= 207; //  ( Ï)
    public static final char kDiaeresisi			= 239; //  ( ï)
    public static final char kDiaeresisO			= 214; //  ( Ö)
    public static final char kDiaeresiso			= 246; //  ( ö)
    public static final char kDiaeresisU			= 220; //  ( Ü)
    public static final char kDiaeresisu			= 252; //  ( ü)
    /**
     * Ÿ is 376, outside Latin-1, while ÿ is 255, so this pair breaks the 32 gap and only the
     * switches map between them.
     */
    public static final char kDiaeresisY			= 376; //  ( Ÿ)
    public static final char kDiaeresisy			= 255; //  ( ÿ)
    public static final char kAccentDiaeresis		= '\u00A8';
    /**
     * An alias with the same value, so only one of the two may appear as a case label in any
     * single switch.
     */
    public static final char kAccentUmlaut			= kAccentDiaeresis;
    
    public static final char kTildeA				= 195; //  ( Ã)
    public static final char kTildea				= 227; //  ( ã)
    public static final char kTildeN				= 209; //  ( Ñ)
    public static final char kTilden				= 241; //  ( ñ)
    public static final char kTildeO				= 213; //  ( Õ)
    public static final char kTildeo				= 245; //  ( õ)
    /**
     * Tilde letters therefore report the ASCII '~' as their accent rather than a separate spacing
     * mark.
     */
    public static final char kAccentTilde			= kCharTilde;
    
    public static final char kCedillaC				= 199; //  ( Ç)
    public static final char kCedillac				= 231; //  ( ç)
    /**
     * Spacing cedilla, returned for both Ç and ç.
     */
    public static final char kAccentCedilla			= '\u00B8';
    
    /**
     * kShiftToLower is 32 and kShiftToUpper is -32. Adding either one to a letter in 'A'..'Z' or
     * 'a'..'z' moves it to the other range, e.g. 'G' 71 + 32 = 103 'g'. The helpers apply them
     * only after a range check, so no other character gets shifted.
     */
    private static final int kShiftToLower = 'a' - 'A';
    private static final int kShiftToUpper = 'A' - 'a';
    
    /**
     * Returns the spacing mark for a letter with a grave, acute, circumflex, tilde, diaeresis or
     * cedilla, e.g. kAcutee gives kAccentAcute and kTilden gives '~'. Any other input, including
     * plain letters, ligatures and ß, gives kCharNull. Since the null char doubles as the
     * no-accent result, getAccent(kCharNull) is also kCharNull.
     */
    public static char getAccent( char c )
    {
    	switch ( c )
    	{
    	case ( kGraveA       ):
    	case ( kGravea       ):
    	case ( kGraveE       ):
    	case ( kGravee       ):
    	case ( kGraveI       ):
    	case ( kGravei       ):
    	case ( kGraveO       ):
    	case ( kGraveo       ):
    	case ( kGraveU       ):
    	case ( kGraveu       ):	return ( kAccentGrave      );
    	case ( kAcuteA       ):
    	case ( kAcutea       ):
    	case ( kAcuteE       ):
    	case ( kAcutee       ):
    	case ( kAcuteI       ):
    	case ( kAcutei       ):
    	case ( kAcuteO       ):
    	case ( kAcuteo       ):
    	case ( kAcuteU       ):
    	case ( kAcuteu       ):
    	case ( kAcuteY       ):
    	case ( kAcutey       ):	return ( kAccentAcute      );
    	case ( kCircumflexA  ):
    	case ( kCircumflexa  ):
    	case ( kCircumflexE  ):
    	case ( kCircumflexe  ):
    	case ( kCircumflexI  ):
    	case ( kCircumflexi  ):
    	case ( kCircumflexO  ):
    	case ( kCircumflexo  ):
    	case ( kCircumflexU  ):
    	case ( kCircumflexu  ):	return ( kAccentCircumflex );
    	case ( kTildeA       ):
    	case ( kTildea       ):
    	case ( kTildeN       ):
    	case ( kTilden       ):
    	case ( kTildeO       ):
    	case ( kTildeo       ):	return ( kAccentTilde      );
    	case ( kDiaeresisA   ):
    	case ( kDiaeresisa   ):
        case ( kDiaeresisE   ):
        case ( kDiaeresise   ):
        case ( kDiaeresisI   ):
        case ( kDiaeresisi   ):
    	case ( kDiaeresisO   ):
    	case ( kDiaeresiso   ):
    	case ( kDiaeresisU   ):
    	case ( kDiaeresisu   ):
    	case ( kDiaeresisY   ):
    	case ( kDiaeresisy   ):	return ( kAccentDiaeresis  );
    	case ( kCedillaC     ):
    	case ( kCedillac     ):	return ( kAccentCedilla    );
    	}
    	// Reached for every character not listed above. hasAccent relies on this null sentinel.
    	return ( kCharNull );
    }
    
    /**
     * Strips the accent from a recognised letter and keeps its case, e.g. kCircumflexo 244 gives
     * 'o' and kCedillaC 199 gives 'C'. Letters getAccent does not know, plain ASCII letters and
     * all non-letters come back unchanged.
     */
    public static char getWithoutAccent( char c )
    {
        // hasAccent gates both switches, so the letters that can be stripped are exactly the ones
        // getAccent lists.
        if ( hasAccent(c) )
        {
            // isUppercase accepts every uppercase letter that getAccent lists, so each of them
            // reaches the first switch and each lowercase one reaches the second. A letter added
            // to getAccent but left out of the matching switch here would fall through to the
            // final return unchanged.
            if ( isUppercase(c) )
            {
                switch ( c )
                {
                    case ( kGraveA       ):
                    case ( kAcuteA       ):
                    case ( kCircumflexA  ):
                    case ( kTildeA       ):
                    case ( kDiaeresisA   ):	return ( kCharA     );
                    case ( kGraveE       ):
                    case ( kAcuteE       ):
                    case ( kCircumflexE  ):
                    case ( kDiaeresisE   ):	return ( kCharE     );
                    case ( kGraveI       ):
                    case ( kAcuteI       ):
                    case ( kCircumflexI  ):
                    case ( kDiaeresisI   ):	return ( kCharI     );
                    case ( kGraveO       ):
                    case ( kAcuteO       ):
                    case ( kCircumflexO  ):
                    case ( kTildeO       ):
                    case ( kDiaeresisO   ):	return ( kCharO     );
                    case ( kGraveU       ):
                    case ( kAcuteU       ):
                    case ( kCircumflexU  ):
                    case ( kDiaeresisU   ):	return ( kCharU     );
                    case ( kAcuteY       ):
                    case ( kDiaeresisY   ):	return ( kCharY     );
                    case ( kTildeN       ):	return ( kCharN     );
                    case ( kCedillaC     ):	return ( kCharC     );
                }
            }
            else
            {
                switch ( c )
                {
                    case ( kGravea       ):
                    case ( kAcutea       ):
                    case ( kCircumflexa  ):
                    case ( kTildea       ):
                    case ( kDiaeresisa   ):	return ( kChara     );
                    case ( kGravee       ):
                    case ( kAcutee       ):
                    case ( kCircumflexe  ):
                    case ( kDiaeresise   ):	return ( kChare     );
                    case ( kGravei       ):
                    case ( kAcutei       ):
                    case ( kCircumflexi  ):
                    case ( kDiaeresisi   ):	return ( kChari     );
                    case ( kGraveo       ):
                    case ( kAcuteo       ):
                    case ( kCircumflexo  ):
                    case ( kTildeo       ):
                    case ( kDiaeresiso   ):	return ( kCharo     );
                    case ( kGraveu       ):
                    case ( kAcuteu       ):
                    case ( kCircumflexu  ):
                    case ( kDiaeresisu   ):	return ( kCharu     );
                    case ( kAcutey       ):
                    case ( kDiaeresisy   ):	return ( kChary     );
                    case ( kTilden       ):	return ( kCharn     );
                    case ( kCedillac     ):	return ( kCharc     );
                }
            }
        }
        
        // Unaccented input skips both switches and lands here directly.
        return ( c );
    }
    
    public static boolean hasAccent( char c )
    {
    	// True exactly for the letters in getAccent's switch, so adding a letter there makes it
    	// count as accented here too.
    	return ( getAccent(c) != kCharNull );
    }
    
    public static boolean isWhiteSpace( char c )
    {
    	// Delegates to the Java library, which counts tab, line feed, carriage return, the page
    	// codes 11 and 12 and the arrow codes 28 to 31 as whitespace, but not the no-break space
    	// U+00A0.
    	return ( Character.isWhitespace(c) );
    }

    /**
     * The ASCII ranges are tested first so common letters skip the switch. Beyond ASCII, only the
     * listed accented letters, Æ and Œ count as uppercase. Digits, punctuation, ß and unlisted
     * letters such as Ø give false both here and in isLowercase.
     */
    public static boolean isUppercase( char c )
    {
        if ( ( c >= 'A' ) && ( c <= 'Z' ) ) { return ( true ); }
        // Lowercase ASCII letters return at once instead of reaching the switch, which lists none
        // of them.
        if ( ( c >= 'a' ) && ( c <= 'z' ) ) { return ( false ); }
        switch ( c )
        {
            case ( kGraveA       ):
            case ( kAcuteA       ):
            case ( kCircumflexA  ):
            case ( kTildeA       ):
            case ( kDiaeresisA   ):
            case ( kCharAE       ):
            case ( kCedillaC     ):
            case ( kGraveE       ):
            case ( kAcuteE       ):
            case ( kCircumflexE  ):
            case ( kDiaeresisE   ):
            case ( kGraveI       ):
            case ( kAcuteI       ):
            case ( kCircumflexI  ):
            case ( kDiaeresisI   ):
            case ( kTildeN       ):
            case ( kGraveO       ):
            case ( kAcuteO       ):
            case ( kCircumflexO  ):
            case ( kTildeO       ):
            case ( kDiaeresisO   ):
            case ( kGraveU       ):
            case ( kAcuteU       ):
            case ( kCircumflexU  ):
            case ( kDiaeresisU   ):
            case ( kAcuteY       ): return ( true  );

            // Œ and Ÿ lie outside Latin-1 but give the same true result as the letters above.
            case ( kCharOE       ): 
            case ( kDiaeresisY   ): return ( true  );
        }
        return ( false );
    }

    /**
     * Mirrors isUppercase with the same letters in lowercase and æ and œ in place of Æ and Œ, e.g.
     * isLowercase(kTilden) is true while isLowercase('5') is false.
     */
    public static boolean isLowercase( char c )
    {
        if ( ( c >= 'a' ) && ( c <= 'z' ) ) { return ( true ); }
        if ( ( c >= 'A' ) && ( c <= 'Z' ) ) { return ( false ); }
        switch ( c )
        {
            case ( kGravea       ):
            case ( kAcutea       ):
            case ( kCircumflexa  ):
            case ( kTildea       ):
            case ( kDiaeresisa   ):
            case ( kCharae       ):
            case ( kCedillac     ):
            case ( kGravee       ):
            case ( kAcutee       ):
            case ( kCircumflexe  ):
            case ( kDiaeresise   ):
            case ( kGravei       ):
            case ( kAcutei       ):
            case ( kCircumflexi  ):
            case ( kDiaeresisi   ):
            case ( kTilden       ):
            case ( kGraveo       ):
            case ( kAcuteo       ):
            case ( kCircumflexo  ):
            case ( kTildeo       ):
            case ( kDiaeresiso   ):
            case ( kGraveu       ):
            case ( kAcuteu       ):
            case ( kCircumflexu  ):
            case ( kDiaeresisu   ):
            case ( kAcutey       ): return ( true  );
            
            // œ and ÿ are the lowercase partners of Œ and Ÿ, whose values lie outside Latin-1.
            case ( kCharoe       ): 
            case ( kDiaeresisy   ): return ( true  );
        }
        return ( false );
    }


	/**
	 * Method that swaps any literal control characters (as per the implicit coding of the class) to their visual representation for display.
	 * @param aChar char
	 * @return char
	 */
	public static char convertLiteralToVisual( final char aChar )
	{
		// Maps fifteen literal codes to their key symbols, including space to the open-box symbol.
		// Line feed, the other control codes and every printable character except space come back
		// unchanged.
		switch ( aChar )
		{
			case ( kCharBackspace ): return ( kVisualBackspace );
			case ( kCharTab       ): return ( kVisualTab       );
			case ( kCharReturn    ): return ( kVisualReturn    );
			case ( kCharSpace     ): return ( kVisualSpace     );
			case ( kCharEscape    ): return ( kVisualEscape    );
			case ( kCharPageUp    ): return ( kVisualPageUp    );
			case ( kCharPageDown  ): return ( kVisualPageDown  );
			// kCharHome and kCharEnd reuse codes 1 and 4, so a literal SOH or EOT also shows as
			// the home or end symbol.
			case ( kCharHome      ): return ( kVisualHome      );
			case ( kCharEnd       ): return ( kVisualEnd       );
			case ( kCharLeft      ): return ( kVisualLeft	   );
			case ( kCharUp        ): return ( kVisualUp        );
			case ( kCharRight     ): return ( kVisualRight     );
			case ( kCharDown      ): return ( kVisualDown      );
			case ( kCharEnter     ): return ( kVisualEnter     );
			case ( kCharDelete    ): return ( kVisualDelete    );
		}

		return ( aChar );
	}
    
    // Both the plain and the dotted arrow symbols map back to the same control code.
    public static char convertVisualToLiteral( final char aChar )
    {
        // Inverts convertLiteralToVisual for the same fifteen keys:
        // convertVisualToLiteral(convertLiteralToVisual(c)) gives back c for each of them. Every
        // other character, including modifier symbols such as kVisualShift, is returned as is.
        switch ( aChar )
        {
            case ( kVisualBackspace ): return ( kCharBackspace );
            case ( kVisualTab       ): return ( kCharTab       );
            case ( kVisualReturn    ): return ( kCharReturn    );
            case ( kVisualSpace     ): return ( kCharSpace     );
            case ( kVisualEscape    ): return ( kCharEscape    );
            case ( kVisualPageUp    ): return ( kCharPageUp    );
            case ( kVisualPageDown  ): return ( kCharPageDown  );
            case ( kVisualHome      ): return ( kCharHome      );
            case ( kVisualEnd       ): return ( kCharEnd       );
            case ( kVisualLeft      ):
            case ( kVisualLeftDotted): return ( kCharLeft	   );
            case ( kVisualUp        ):
            case ( kVisualUpDotted  ): return ( kCharUp        );
            case ( kVisualRight     ):
            case ( kVisualRightDotted): return ( kCharRight    );
            case ( kVisualDown      ):
            case ( kVisualDownDotted):  return ( kCharDown    );
            case ( kVisualEnter     ): return ( kCharEnter     );
            case ( kVisualDelete    ): return ( kCharDelete    );
        }
        
        return ( aChar );
    }

    /**
     * Uppercases ASCII letters by the offset and accented Latin letters by table, e.g. 'e' 101 -
     * 32 = 69 'E', and kAcutee 233 gives kAcuteE 201. Input that is already uppercase or not
     * listed is returned unchanged.
     */
    public static char convertToUppercase( final char aChar )
    {
    	// The cast is needed because adding an int offset to a char yields an int.
    	if ( ( aChar >= 'a' ) && ( aChar <= 'z' ) ) { return ( (char)( aChar + kShiftToUpper ) ); }
    	if ( ( aChar >= 'A' ) && ( aChar <= 'Z' ) ) { return ( aChar  ); }
    	// Reached only by input outside both ASCII letter ranges. Each case pairs a lowercase
    	// constant with its uppercase partner from the same group.
    	switch ( aChar )
    	{
            case ( kGravea      ): return ( kGraveA     );
            case ( kAcutea      ): return ( kAcuteA     );
            case ( kCircumflexa ): return ( kCircumflexA);
            case ( kTildea      ): return ( kTildeA     );
            case ( kDiaeresisa  ): return ( kDiaeresisA );
            case ( kCharae      ): return ( kCharAE     );
            case ( kCedillac    ): return ( kCedillaC   );
            case ( kGravee      ): return ( kGraveE     );
            case ( kAcutee      ): return ( kAcuteE     );
            case ( kCircumflexe ): return ( kCircumflexE);
            case ( kDiaeresise  ): return ( kDiaeresisE );
            case ( kGravei      ): return ( kGraveI     );
            case ( kAcutei      ): return ( kAcuteI     );
            case ( kCircumflexi ): return ( kCircumflexI);
            case ( kDiaeresisi  ): return ( kDiaeresisI );
            case ( kTilden      ): return ( kTildeN     );
            case ( kGraveo      ): return ( kGraveO     );
            case ( kAcuteo      ): return ( kAcuteO     );
            case ( kCircumflexo ): return ( kCircumflexO);
            case ( kTildeo      ): return ( kTildeO     );
            case ( kDiaeresiso  ): return ( kDiaeresisO );
            case ( kGraveu      ): return ( kGraveU     );
            case ( kAcuteu      ): return ( kAcuteU     );
            case ( kCircumflexu ): return ( kCircumflexU);
            case ( kDiaeresisu  ): return ( kDiaeresisU );
            case ( kAcutey      ): return ( kAcuteY     );
            // ÿ 255 maps to Ÿ 376, so the result can lie outside Latin-1 even when the input does
            // not.
            case ( kDiaeresisy  ): return ( kDiaeresisY );

            case ( kCharoe      ): return ( kCharOE     );
    		
            // ß is returned as it is, because its standard uppercase form is two letters and a
            // char result holds only one. The explicit case has the same effect as falling
            // through.
            case ( kCharSharpS  ): return ( kCharSharpS );
    	}

    	return ( aChar );
    }

    /**
     * Mirrors convertToUppercase, e.g. 'Q' 81 + 32 = 113 'q', and kDiaeresisY 376 gives
     * kDiaeresisy 255.
     */
    public static char convertToLowercase( final char aChar )
    {
    	if ( ( aChar >= 'A' ) && ( aChar <= 'Z' ) ) { return ( (char)( aChar + kShiftToLower ) ); }
    	if ( ( aChar >= 'a' ) && ( aChar <= 'z' ) ) { return ( aChar  ); }
    	switch ( aChar )
    	{
            case ( kGraveA      ): return ( kGravea     );
            case ( kAcuteA      ): return ( kAcutea     );
            case ( kCircumflexA ): return ( kCircumflexa);
            case ( kTildeA      ): return ( kTildea     );
            case ( kDiaeresisA  ): return ( kDiaeresisa );
            case ( kCharAE      ): return ( kCharae     );
            case ( kCedillaC    ): return ( kCedillac   );
            case ( kGraveE      ): return ( kGravee     );
            case ( kAcuteE      ): return ( kAcutee     );
            case ( kCircumflexE ): return ( kCircumflexe);
            case ( kDiaeresisE  ): return ( kDiaeresise );
            case ( kGraveI      ): return ( kGravei     );
            case ( kAcuteI      ): return ( kAcutei     );
            case ( kCircumflexI ): return ( kCircumflexi);
            case ( kDiaeresisI  ): return ( kDiaeresisi );
            case ( kTildeN      ): return ( kTilden     );
            case ( kGraveO      ): return ( kGraveo     );
            case ( kAcuteO      ): return ( kAcuteo     );
            case ( kCircumflexO ): return ( kCircumflexo);
            case ( kTildeO      ): return ( kTildeo     );
            case ( kDiaeresisO  ): return ( kDiaeresiso );
            case ( kGraveU      ): return ( kGraveu     );
            case ( kAcuteU      ): return ( kAcuteu     );
            case ( kCircumflexU ): return ( kCircumflexu);
            case ( kDiaeresisU  ): return ( kDiaeresisu );
            case ( kAcuteY      ): return ( kAcutey     );
            case ( kDiaeresisY  ): return ( kDiaeresisy );

            case ( kCharOE      ): return ( kCharoe     );
    		
            // ß is already lowercase and stays as it is.
            case ( kCharSharpS  ): return ( kCharSharpS );
    	}

    	// Digits, punctuation, lowercase input and unlisted letters such as Ø come back unchanged.
    	return ( aChar );
    }
    
}
