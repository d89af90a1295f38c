/*
 * Describes one IK chain: the IK bone, the target bone, an iteration count, a limit angle and an
 * ordered list of link bones. Each link may carry a minimum and maximum angle. The chain is built
 * with a fixed link count, can be resized with setNumberOfLinks, and is deep-copied with copy. It
 * is saved and loaded as fileString tags, where the link count comes first and is followed by one
 * nested scope per link, in order.
 */
package rendering.model;

import rendering.file.fileReader;
import rendering.file.fileString;

public class mdlIK {
  
  public int ikBone = -1;  // IK bone index
  public int targetBone = -1;	 // target bone index
  public int numIterations = 0;
  public double limitAngle = 0;

  public ikLink[] links = null;  // (array) of ikLink
  public int numLinks;

  /**
   * One link of the chain. isAngleLimit tells whether angleMin and angleMax are in force.
   */
  public class ikLink {
    public int linkBone = -1;
    public boolean isAngleLimit = false;  
    public double angleMin = 0;
    public double angleMax = 0;
    public ikLink() {
    }
    public ikLink(ikLink l) {
      copy(l);
    }
    public void copy(ikLink l) {
      linkBone = l.linkBone;
      isAngleLimit = l.isAngleLimit;
      angleMin = l.angleMin;
      angleMax = l.angleMax;
    }
  }
  
  // タグ (for fileString)
  private static int kTagIKBone = fileString.tagToInt("ib");
  private static int kTagTargetBone = fileString.tagToInt("tb");
  private static int kTagNumIterations = fileString.tagToInt("ni");
  private static int kTagLimitAngle = fileString.tagToInt("la");
  private static int kTagNumLinks = fileString.tagToInt("nl");
  private static int kTagStartLink = fileString.tagToInt("l");
  private static int kTagLinkBone = fileString.tagToInt("lb");
  private static int kTagAngleMin = fileString.tagToInt("an");
  private static int kTagAngleMax = fileString.tagToInt("ax");
  
  // コンストラクタ/デストラクタ
	// ----------------------------------------

  public mdlIK(int num) {
    int i;

    // Each slot gets a fresh ikLink, so links[i] is never null for i < numLinks.
    numLinks = num;
    links = new ikLink[numLinks];
    for (i = 0; i < numLinks; i ++) links[i] = new ikLink();
  }

  public mdlIK(mdlIK ik) {
    copy(ik);
  }

  /**
   * The array itself is kept. Only its entries are cleared and the count is set to 0.
   */
  public void dispose() {
    if (links != null) {
      for (int i = 0; i < numLinks; i ++) links[i] = null;
      numLinks = 0;
    }
  }

  // コピー
	// ----------------------------------------

  public void copy(mdlIK ik) {
    int i;

    if (links != null) {
      for (i = 0; i < numLinks; i ++) links[i] = null;
      links = null;
    }
    
    // Deep copy: each link is copied field by field. When the source has no links, links stays
    // null.
    numLinks = ik.numLinks;
    if (numLinks != 0) {
      links = new ikLink[numLinks];
      for (i = 0; i < numLinks; i ++) links[i] = new ikLink(ik.links[i]);
    }
    
    ikBone = ik.ikBone;
    targetBone = ik.targetBone;
    numIterations = ik.numIterations;
    limitAngle = ik.limitAngle;
  }

  // IKLinkの数を設定
	// ----------------------------------------

  public void setNumberOfLinks(int num) {
    int i;
    ikLink newLinks[];
    
    if (num == numLinks) return;
    
    // 多すぎるLinkを消す
    if (num < numLinks) {
      for (i = num; i < numLinks; i ++) links[i] = null;
      numLinks = num;
    }
    // リンクを多くする
    if (num != 0) newLinks = new ikLink[num];
    else newLinks = null;
    for (i = 0; i < numLinks; i ++) {
      newLinks[i] = links[i];
      links[i] = null;
    }
    // Growing: the existing links keep their positions and each new slot gets a fresh link. For
    // example, going from 2 to 4 links adds links 2 and 3. A num of 0 leaves links null.
    for (; i < num; i ++) newLinks[i] = new ikLink();
    if (numLinks != 0) links = null;
    links = newLinks;
    numLinks = num;
  }

  // ファイル入出力
	// ----------------------------------------

  public void fileRead(fileString converter, fileReader reader) {
    int i;
    int num;
    
    // i counts the link scopes read so far. The first "l" scope fills links[0].
    i = -1;
    while (true) {
      if (reader.readNextTag(converter) == false) break;
      if (reader.readTag == fileString.kIntEndTag) break;
      
      if (reader.readTag == kTagIKBone) {
        ikBone = reader.readDataAsInt(ikBone);
      }
      else if (reader.readTag == kTagTargetBone) {
        targetBone = reader.readDataAsInt(targetBone);
      }
      else if (reader.readTag == kTagNumIterations) {
        numIterations = reader.readDataAsInt(numIterations);
      }
      else if (reader.readTag == kTagLimitAngle) {
        limitAngle = reader.readDataAsDouble(limitAngle);
      }
      else if (reader.readTag == kTagNumLinks) {
        num = reader.readDataAsInt(numLinks);
        // A count of 0 or less is ignored, so the link array keeps its current size.
        if (num > 0) setNumberOfLinks(num);
      }
      else if (reader.readTag == kTagStartLink) {  // start link
        i ++;
        // Any link scope past numLinks is skipped whole, so a file with more link scopes than "nl"
        // declares still reads correctly.
        if (i >= numLinks) {  // 対応する ik link がなかった場合は無視
          reader.skipScopeOfTag(converter);
          continue;
        }
        while (true) {
          if (reader.readNextTag(converter) == false) break;
          if (reader.readTag == fileString.kIntEndTag) break;
          
          if (reader.readTag == kTagLinkBone) {
            links[i].linkBone = reader.readDataAsInt(links[i].linkBone);
          }
          else if (reader.readTag == kTagAngleMin) {
            links[i].angleMin = reader.readDataAsDouble(links[i].angleMin);
            // Reading either bound switches the limit on for that link. A bound that is absent
            // keeps its earlier value.
            links[i].isAngleLimit = true;
          }
          else if (reader.readTag == kTagAngleMax) {
            links[i].angleMax = reader.readDataAsDouble(links[i].angleMax);
            links[i].isAngleLimit = true;
          }
          else reader.skipScopeOfTag(converter);
        }
      }
      else reader.skipScopeOfTag(converter);
    }
  }
  
  public void fileWrite(fileString converter, int tag) {
    int i;
    
    converter.writeTag(tag, '[');
    converter.writeTagWithInt(kTagIKBone, ikBone, ' ');
    converter.writeTagWithInt(kTagTargetBone, targetBone, ' ');
    converter.writeTagWithInt(kTagNumIterations, numIterations, ' ');
    converter.writeTagWithDouble(kTagLimitAngle, limitAngle, ' ', 9);
    
    // The link count is written before the link scopes so that fileRead can resize the array
    // before it fills it.
    converter.writeTagWithInt(kTagNumLinks, numLinks, ' ');
    for (i = 0; i < numLinks; i ++) {
      converter.writeTag(kTagStartLink, '[');
      converter.writeTagWithInt(kTagLinkBone, links[i].linkBone, ' ');
      // The angle bounds are written only when the limit is on. On reading, their presence is what
      // turns the limit back on.
      if (links[i].isAngleLimit) {
        converter.writeTagWithDouble(kTagAngleMin, links[i].angleMin, ' ');
        converter.writeTagWithDouble(kTagAngleMax, links[i].angleMax, ' ');
      }
      converter.writeEndTag();
    }
    converter.writeEndTag();
  }

}
