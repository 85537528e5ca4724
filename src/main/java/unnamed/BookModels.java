/*
 * Plain model classes for book metadata. BookInfo is the merged record that the search code fills
 * in, and the other classes mirror JSON responses that BookInfoSearch parses with Gson, which sets
 * their private fields by reflection, matching JSON keys to field names. Getters exist only for
 * the fields callers read. Every class defines equals, hashCode and toString over all its fields
 * in one fixed order, comparing references with Intrinsics.areEqual, doubles with Double.compare
 * and ints and booleans with !=. Response classes nest: ZSBookList holds ZBook, ZSRList holds
 * ZSRBook, QSResult holds Cardlist holding QInfo, and QSTag holds RelateRetList holding
 * RelateWord.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.List;

/**
 * Outer holder with a private constructor and one shared INSTANCE. The nested classes are static,
 * so each can be created and used without any BookModels object.
 */
public final class BookModels {
   /**
    * Created once when BookModels is initialized. The private constructor stops code outside the class
    * from making another.
    */
   public static final BookModels INSTANCE = new BookModels();

   private BookModels() {};

   /**
    * Mutable holder whose equals and hashCode read all twelve fields. Every field except tags and
    * like has a setter, and those two lists can be changed through the references the getters
    * return. Changing a BookInfo while it is a HashMap key or HashSet member leaves it filed under
    * its old hash, so lookups no longer find it.
    */
   public static final class BookInfo {
      /**
       * The book id string of the service a source matched against. BookInfoSearch's sources build
       * their detail and recommendation URLs from it.
       */
      private String resid;
      private String title;
      private String author;
      private String intro;
      /**
       * final fixes only which list is held. BookInfoSearch appends to it during search and again
       * during the detail fill.
       */
      private final List<String> tags;
      private String url;
      /**
       * A plain int with a setter but no getter. Sources store either a 0 or 1 derived from a
       * serial flag or a response's own isfinished number.
       */
      private int status;
      /**
       * Holds whatever count a source set: a number parsed from a chapter title, an estimate from
       * the word count, 1 until details arrive, or a count from a detail response.
       */
      private int chapter;
      /**
       * An int copied unchanged from a detail response; nothing here reads it as a date.
       */
      private int update;
      /**
       * Collects recommended titles, which ZhuishuSource.loadRecommend appends one by one.
       */
      private final List<String> like;
      /**
       * Holds a complete cover address that the source has already assembled; nothing here changes
       * it.
       */
      private String cover;
      private String lastChapter;

      public BookInfo(String resid, String title, String author, String intro, List<String> tags, String url, int status, int chapter, int update, List<String> like, String cover, String lastChapter) {
         // Every object argument is passed to Intrinsics.checkParameterIsNotNull with its own name before any field is
         // assigned. status, chapter and update are primitives and skip this step.
         Intrinsics.checkParameterIsNotNull(resid, "resid");
         Intrinsics.checkParameterIsNotNull(title, "title");
         Intrinsics.checkParameterIsNotNull(author, "author");
         Intrinsics.checkParameterIsNotNull(intro, "intro");
         Intrinsics.checkParameterIsNotNull(tags, "tags");
         Intrinsics.checkParameterIsNotNull(url, "url");
         Intrinsics.checkParameterIsNotNull(like, "like");
         Intrinsics.checkParameterIsNotNull(cover, "cover");
         Intrinsics.checkParameterIsNotNull(lastChapter, "lastChapter");
         // Assignment starts only after all nine checks have passed, so a null argument throws
         // before any field is set.
         this.resid = resid;
         this.title = title;
         this.author = author;
         this.intro = intro;
         // The list is stored as passed, not copied, so the caller and this BookInfo hold the same
         // tags list. A later add or remove through either reference changes this object's equals,
         // hashCode and toString.
         this.tags = tags;
         this.url = url;
         // The three ints accept any value, including negatives; nothing here checks a range.
         this.status = status;
         this.chapter = chapter;
         this.update = update;
         // Stored by reference like tags. The final modifier fixes which list is held, not what
         // the list contains.
         this.like = like;
         this.cover = cover;
         this.lastChapter = lastChapter;
      }

      // Every parameter whose bit is set in mask takes its default value.
      public BookInfo(String resid, String title, String author, String intro, List tags, String url, int status, int chapter, int update, List like, String cover, String lastChapter, int mask, DefaultConstructorMarker marker) {
         // Each bit of mask stands for one parameter in declaration order, from 1 for resid up to
         // 2048 for lastChapter. A set bit discards the passed value and uses "", 0 or a new empty
         // ArrayList instead. For example, mask 528 (16 + 512) replaces only tags and like and
         // keeps the other ten arguments, while mask 0 keeps all twelve. The chosen values then go
         // through the twelve-argument constructor, so they meet the same Intrinsics.checkParameterIsNotNull calls as any other
         // caller. A null passed where its bit is set never reaches those calls or a field. Every
         // call builds its own ArrayList, so two defaulted instances never share a tags or like
         // list. tags and like are raw List here, so the compiler does not check their element
         // type; only String lists match what getTags and getLike promise. marker is never read.
         this((mask & 1) != 0 ? "" : resid,
               (mask & 2) != 0 ? "" : title,
               (mask & 4) != 0 ? "" : author,
               (mask & 8) != 0 ? "" : intro,
               (mask & 16) != 0 ? (List)(new ArrayList()) : tags,
               (mask & 32) != 0 ? "" : url,
               (mask & 64) != 0 ? 0 : status,
               (mask & 128) != 0 ? 0 : chapter,
               (mask & 256) != 0 ? 0 : update,
               (mask & 512) != 0 ? (List)(new ArrayList()) : like,
               (mask & 1024) != 0 ? "" : cover,
               (mask & 2048) != 0 ? "" : lastChapter);
      }

      /**
       * Returns the stored string unchanged. The constructors and setResid pass every value
       * through Intrinsics.checkParameterIsNotNull before storing it.
       */
      public final String getResid() {
         return this.resid;
      }

      /**
       * The label "<set-?>" is what the exception message shows in place of a parameter name when
       * null is passed.
       */
      public final void setResid(String resid) {
         Intrinsics.checkParameterIsNotNull(resid, "<set-?>");
         this.resid = resid;
      }

      public final String getTitle() {
         return this.title;
      }

      /**
       * Same null check as setResid. Every String setter in BookInfo has it, while the int setters
       * take any value.
       */
      public final void setTitle(String title) {
         Intrinsics.checkParameterIsNotNull(title, "<set-?>");
         this.title = title;
      }

      public final String getAuthor() {
         return this.author;
      }

      public final void setAuthor(String author) {
         Intrinsics.checkParameterIsNotNull(author, "<set-?>");
         this.author = author;
      }

      public final String getIntro() {
         return this.intro;
      }

      public final void setIntro(String intro) {
         Intrinsics.checkParameterIsNotNull(intro, "<set-?>");
         this.intro = intro;
      }

      /**
       * Returns the held list itself. Writing through it changes this BookInfo's hash, and
       * List.hashCode depends on order, so ["a", "b"] and ["b", "a"] normally hash differently.
       */
      public final List<String> getTags() {
         return this.tags;
      }

      public final String getUrl() {
         return this.url;
      }

      public final void setUrl(String url) {
         Intrinsics.checkParameterIsNotNull(url, "<set-?>");
         this.url = url;
      }

      /**
       * status has a setter but no getter here, and it still takes part in equals, hashCode and
       * toString.
       */
      public final void setStatus(int status) {
         this.status = status;
      }

      /**
       * Returns 0 for a BookInfo made with the no-argument constructor and never updated.
       */
      public final int getChapter() {
         return this.chapter;
      }

      public final void setChapter(int chapter) {
         this.chapter = chapter;
      }

      public final int getUpdate() {
         return this.update;
      }

      public final void setUpdate(int update) {
         this.update = update;
      }

      /**
       * Like getTags, returns the held list itself, so callers such as loadRecommend append to it
       * directly.
       */
      public final List<String> getLike() {
         return this.like;
      }

      public final String getCover() {
         return this.cover;
      }

      public final void setCover(String cover) {
         Intrinsics.checkParameterIsNotNull(cover, "<set-?>");
         this.cover = cover;
      }

      /**
       * lastChapter is written here and read only by equals, hashCode and toString.
       */
      public final void setLastChapter(String lastChapter) {
         Intrinsics.checkParameterIsNotNull(lastChapter, "<set-?>");
         this.lastChapter = lastChapter;
      }

      public BookInfo() {
         // 4095 is 2^12 - 1, which sets all twelve mask bits, so none of the nulls below survive.
         // Every string becomes "", status, chapter and update become 0, and tags and like become
         // fresh empty lists. This number must track the parameter count: a thirteenth defaulted
         // field would need bit 4096 and a mask of 8191 here.
         this((String)null, (String)null, (String)null, (String)null, (List)null, (String)null, 0, 0, 0, (List)null, (String)null, (String)null, 4095, (DefaultConstructorMarker)null);
      }
      /**
       * The identity test comes first, so an object always equals itself without reading a field.
       * null and any other type fail instanceof and return false. Fields are checked in
       * declaration order and the first mismatch returns at once.
       */
      @Override
      public boolean equals(Object other) {
         // Same shortcut as in BookInfo: identity first, and then an instanceof test that also
         // rejects null.
         if (this != other) {
            if (!(other instanceof BookInfo)) {
               return false;
            }
            // Intrinsics.areEqual counts two nulls as equal and otherwise calls equals on the
            // first value, so it never throws on a null field.
            if (!Intrinsics.areEqual(this.resid, ((BookInfo)other).resid)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.title, ((BookInfo)other).title)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.author, ((BookInfo)other).author)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.intro, ((BookInfo)other).intro)) {
               return false;
            }
            // Lists compare element by element in order, so the same tags in another order make
            // two books unequal.
            if (!Intrinsics.areEqual(this.tags, ((BookInfo)other).tags)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.url, ((BookInfo)other).url)) {
               return false;
            }
            if (this.status != ((BookInfo)other).status) {
               return false;
            }
            if (this.chapter != ((BookInfo)other).chapter) {
               return false;
            }
            if (this.update != ((BookInfo)other).update) {
               return false;
            }
            if (!Intrinsics.areEqual(this.like, ((BookInfo)other).like)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.cover, ((BookInfo)other).cover)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.lastChapter, ((BookInfo)other).lastChapter)) {
               return false;
            }
         }

         // Reached only when this and other are the same object or when all twelve checks have
         // passed.
         return true;
      }
      @Override
      public int hashCode() {
         // Folds the same twelve fields that equals compares, each step multiplying by 31 before
         // adding. A field added to one of the two methods must be added to the other, or equal
         // objects could hash differently. A null reference counts as 0. int overflow wraps
         // silently, which is harmless for a hash. With two fields hashing to 5 and 7, the running
         // value goes 0, then 5, then 5 * 31 + 7 = 162.
         int result = 0;
         result = result * 31 + (this.resid != null ? this.resid.hashCode() : 0);
         result = result * 31 + (this.title != null ? this.title.hashCode() : 0);
         result = result * 31 + (this.author != null ? this.author.hashCode() : 0);
         result = result * 31 + (this.intro != null ? this.intro.hashCode() : 0);
         result = result * 31 + (this.tags != null ? this.tags.hashCode() : 0);
         result = result * 31 + (this.url != null ? this.url.hashCode() : 0);
         result = result * 31 + this.status;
         result = result * 31 + this.chapter;
         result = result * 31 + this.update;
         result = result * 31 + (this.like != null ? this.like.hashCode() : 0);
         result = result * 31 + (this.cover != null ? this.cover.hashCode() : 0);
         result = result * 31 + (this.lastChapter != null ? this.lastChapter.hashCode() : 0);
         return result;
      }

      @Override
      public String toString() {
         // The text starts with "Book(", not the class name, so logs show BookInfo values under that
         // prefix. Lists print through their own toString, for example tags=[a, b].
         return (new StringBuilder()).append("Book(resid=").append(this.resid).append(", title=").append(this.title).append(", author=").append(this.author).append(", intro=").append(this.intro).append(", tags=").append(this.tags).append(", url=").append(this.url).append(", status=").append(this.status).append(", chapter=").append(this.chapter).append(", update=").append(this.update).append(", like=").append(this.like).append(", cover=").append(this.cover).append(", lastChapter=").append(this.lastChapter).append(")").toString();
      }
   }

   /**
    * No constructor is declared, so the default one leaves books null, ok false and total 0.
    * getBooks can return null, and callers must check before iterating.
    */
   public static final class ZSBookList {
     /**
      * Gson fills this from the response's books array, and a missing key leaves it null.
      */
     private List<ZBook> books;
     /**
      * ok and total have no getters; only equals, hashCode and toString read them.
      */
     private boolean ok;
     private int total;

      public final List<ZBook> getBooks() {
         return this.books;
      }
      @Override
      public boolean equals(Object other) {
         if (this != other) {
            // The class is final, so passing instanceof means other is exactly a ZSBookList, which
            // keeps the comparison symmetric.
            if (!(other instanceof ZSBookList)) {
               return false;
            }
            // Lists compare elementwise, so this rests on ZBook.equals for each pair of books, in
            // order.
            if (!Intrinsics.areEqual(this.books, ((ZSBookList)other).books)) {
               return false;
            }
            if (this.ok != ((ZSBookList)other).ok) {
               return false;
            }
            if (this.total != ((ZSBookList)other).total) {
               return false;
            }
         }
         return true;
      }
      @Override
      public int hashCode() {
         int result = 0;
         result = result * 31 + (this.books != null ? this.books.hashCode() : 0);
         // A boolean enters the hash as 1 or 0. With books null, ok true and total 5, the steps
         // give 0, then 0 * 31 + 1 = 1, then 1 * 31 + 5 = 36.
         result = result * 31 + (this.ok ? 1 : 0);
         result = result * 31 + this.total;
         return result;
      }

      @Override
      public String toString() {
         // The books list prints through each ZBook's toString, so a full page of results gives a
         // long string.
         return "ZS(books=" + this.books + ", ok=" + this.ok + ", total=" + this.total + ")";
      }
   }

   /**
    * Fields are private, have no setters and no constructor assigns them, so a fresh ZBook holds
    * null strings, 0 counts, 0.0 ratios and false flags. Getters pass those defaults through
    * unchanged, so getTitle and getCover can return null.
    */
   public static final class ZBook {
      /**
       * The leading underscore is kept in the field name because Gson matches JSON keys to field
       * names.
       */
      private String _id;
      private String aliases;
      private boolean allowFree;
      private boolean allowMonthly;
      private String author;
      private int banned;
      /**
       * ZhuishuSource adds this value to BookInfo's tags during search.
       */
      private String cat;
      private String contentType;
      /**
       * A path relative to the image host; ZhuishuSource puts its cover base in front before
       * storing it.
       */
      private String cover;
      private boolean hasCp;
      private boolean isConfig;
      /**
       * Chapter title text. ZhuishuSource reads its first run of digits as the chapter count.
       */
      private String lastChapter;
      private int latelyFollower;
      private String majorCate;
      private String minorCate;
      private double retentionRatio;
      private String shortIntro;
      private String site;
      private int sizetype;
      private String superscript;
      private String title;
      private double weight;
      /**
       * ZhuishuSource divides this by 2000 when no chapter number can be read from lastChapter.
       */
      private int wordCount;

      public final String get_id() {
         return this._id;
      }

      public final String getAuthor() {
         return this.author;
      }

      public final String getCat() {
         return this.cat;
      }

      public final String getCover() {
         return this.cover;
      }

      public final String getLastChapter() {
         return this.lastChapter;
      }

      public final String getShortIntro() {
         return this.shortIntro;
      }

      public final String getTitle() {
         return this.title;
      }

      /**
       * Returns 0 both when the count is zero and when it was never assigned. The two cases cannot
       * be told apart here.
       */
      public final int getWordCount() {
         return this.wordCount;
      }
      @Override
      public boolean equals(Object other) {
         if (this != other) {
            if (!(other instanceof ZBook)) {
               return false;
            }
            if (!Intrinsics.areEqual(this._id, ((ZBook)other)._id)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.aliases, ((ZBook)other).aliases)) {
               return false;
            }
            if (this.allowFree != ((ZBook)other).allowFree) {
               return false;
            }
            if (this.allowMonthly != ((ZBook)other).allowMonthly) {
               return false;
            }
            if (!Intrinsics.areEqual(this.author, ((ZBook)other).author)) {
               return false;
            }
            if (this.banned != ((ZBook)other).banned) {
               return false;
            }
            if (!Intrinsics.areEqual(this.cat, ((ZBook)other).cat)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.contentType, ((ZBook)other).contentType)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.cover, ((ZBook)other).cover)) {
               return false;
            }
            if (this.hasCp != ((ZBook)other).hasCp) {
               return false;
            }
            if (this.isConfig != ((ZBook)other).isConfig) {
               return false;
            }
            if (!Intrinsics.areEqual(this.lastChapter, ((ZBook)other).lastChapter)) {
               return false;
            }
            if (this.latelyFollower != ((ZBook)other).latelyFollower) {
               return false;
            }
            if (!Intrinsics.areEqual(this.majorCate, ((ZBook)other).majorCate)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.minorCate, ((ZBook)other).minorCate)) {
               return false;
            }
            // Double.compare is used rather than ==, so two NaN ratios count as equal and 0.0
            // differs from -0.0. That is the same split the doubleToLongBits hashing below makes,
            // which keeps equal objects at equal hashes. With ==, an object holding NaN would not
            // even equal a field-for-field copy of itself.
            if (Double.compare(this.retentionRatio, ((ZBook)other).retentionRatio) != 0) {
               return false;
            }
            if (!Intrinsics.areEqual(this.shortIntro, ((ZBook)other).shortIntro)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.site, ((ZBook)other).site)) {
               return false;
            }
            if (this.sizetype != ((ZBook)other).sizetype) {
               return false;
            }
            if (!Intrinsics.areEqual(this.superscript, ((ZBook)other).superscript)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.title, ((ZBook)other).title)) {
               return false;
            }
            // weight follows the same Double.compare rule as retentionRatio above.
            if (Double.compare(this.weight, ((ZBook)other).weight) != 0) {
               return false;
            }
            if (this.wordCount != ((ZBook)other).wordCount) {
               return false;
            }
         }
         return true;
      }
      @Override
      public int hashCode() {
         int result = 0;
         result = result * 31 + (this._id != null ? this._id.hashCode() : 0);
         result = result * 31 + (this.aliases != null ? this.aliases.hashCode() : 0);
         result = result * 31 + (this.allowFree ? 1 : 0);
         result = result * 31 + (this.allowMonthly ? 1 : 0);
         result = result * 31 + (this.author != null ? this.author.hashCode() : 0);
         result = result * 31 + this.banned;
         result = result * 31 + (this.cat != null ? this.cat.hashCode() : 0);
         result = result * 31 + (this.contentType != null ? this.contentType.hashCode() : 0);
         result = result * 31 + (this.cover != null ? this.cover.hashCode() : 0);
         result = result * 31 + (this.hasCp ? 1 : 0);
         result = result * 31 + (this.isConfig ? 1 : 0);
         result = result * 31 + (this.lastChapter != null ? this.lastChapter.hashCode() : 0);
         result = result * 31 + this.latelyFollower;
         result = result * 31 + (this.majorCate != null ? this.majorCate.hashCode() : 0);
         result = result * 31 + (this.minorCate != null ? this.minorCate.hashCode() : 0);
         long retentionBits = Double.doubleToLongBits(this.retentionRatio);
         // XOR-ing the top 32 bits into the bottom 32 folds a 64-bit pattern into an int. For 1.0
         // the bits are 0x3FF0000000000000. XOR with the value shifted right by 32 gives
         // 0x3FF000003FF00000, and the int cast keeps 0x3FF00000 = 1072693248, the same as
         // Double.hashCode(1.0). The shift is >>>, so a negative double's sign bit does not fill
         // the upper half with ones.
         result = result * 31 + (int) (retentionBits ^ (retentionBits >>> 32));
         result = result * 31 + (this.shortIntro != null ? this.shortIntro.hashCode() : 0);
         result = result * 31 + (this.site != null ? this.site.hashCode() : 0);
         result = result * 31 + this.sizetype;
         result = result * 31 + (this.superscript != null ? this.superscript.hashCode() : 0);
         result = result * 31 + (this.title != null ? this.title.hashCode() : 0);
         long weightBits = Double.doubleToLongBits(this.weight);
         // Same fold as retentionBits. For 0.0 all bits are zero and the step adds 0, while -0.0
         // has only the sign bit set, 0x8000000000000000, which folds to 0x80000000 = -2147483648,
         // so the two zeros hash apart just as equals keeps them apart.
         result = result * 31 + (int) (weightBits ^ (weightBits >>> 32));
         result = result * 31 + this.wordCount;
         return result;
      }
      @Override
      public String toString() {
         // Doubles print in their own string form, so NaN prints as NaN and 150.0 keeps its
         // decimal point.
         return "ZBook(_id=" + this._id + ", aliases=" + this.aliases + ", allowFree=" + this.allowFree + ", allowMonthly=" + this.allowMonthly + ", author=" + this.author + ", banned=" + this.banned + ", cat=" + this.cat + ", contentType=" + this.contentType + ", cover=" + this.cover + ", hasCp=" + this.hasCp + ", isConfig=" + this.isConfig + ", lastChapter=" + this.lastChapter + ", latelyFollower=" + this.latelyFollower + ", majorCate=" + this.majorCate + ", minorCate=" + this.minorCate + ", retentionRatio=" + this.retentionRatio + ", shortIntro=" + this.shortIntro + ", site=" + this.site + ", sizetype=" + this.sizetype + ", superscript=" + this.superscript + ", title=" + this.title + ", weight=" + this.weight + ", wordCount=" + this.wordCount + ")";
      }
   }

   /**
    * Fields are compared and hashed in declaration order, which is alphabetical apart from the
    * leading underscores. A new field must go into equals, hashCode and toString together, at
    * matching positions.
    */
   public static final class ZSDetail {
      /**
       * The underscore fields match JSON keys by name, like ZBook's _id.
       */
      private boolean _gg;
      private String _id;
      private boolean _le;
      private boolean advertRead;
      private boolean allowBeanVoucher;
      private boolean allowFree;
      private boolean allowMonthly;
      private boolean allowVoucher;
      /**
       * Elements are plain Object, like discount below, so this field's equality and hash depend
       * entirely on the classes of whatever values end up stored.
       */
      private List<Object> anchors;
      private String author;
      private String authorDesc;
      private int banned;
      private int buytype;
      private String cat;
      /**
       * ZhuishuSource.updateDetails copies this into BookInfo's chapter, replacing the count from
       * search.
       */
      private int chaptersCount;
      private String contentType;
      private String copyrightDesc;
      private String cover;
      private String creater;
      private int currency;
      /**
       * Declared as Object, so Gson picks the type from the JSON value itself: a String, a Double
       * for any number, a Boolean, a list or a map.
       */
      private Object discount;
      private boolean donate;
      private int followerCount;
      /**
       * A list of strings, compared in order as tags is.
       */
      private List<String> gender;
      private boolean hasCopyright;
      private boolean hasCp;
      private boolean isAllowNetSearch;
      private boolean isFineBook;
      private boolean isForbidForFreeApp;
      private boolean isMakeMoneyLimit;
      /**
       * ZhuishuSource turns this into BookInfo's status: 0 when true and 1 when false.
       */
      private boolean isSerial;
      private String lastChapter;
      private int latelyFollower;
      private boolean limit;
      /**
       * Replaces the shorter intro that search stored in BookInfo.
       */
      private String longIntro;
      private String majorCate;
      private String majorCateV2;
      private String minorCate;
      private String minorCateV2;
      private String originalAuthor;
      private int postCount;
      /**
       * Held as a String here, while ZBook and ZSRBook hold retentionRatio as a double. So it is
       * compared through Intrinsics.areEqual and hashed by String.hashCode of its text, not by numeric value.
       */
      private String retentionRatio;
      private int safelevel;
      private int serializeWordCount;
      private int sizetype;
      private String superscript;
      private List<String> tags;
      private String title;
      /**
       * Stays a String exactly as received; nothing here parses it.
       */
      private String updated;
      private int wordCount;

      /**
       * Returns 0 both for a real count of 0 and when the key was missing.
       */
      public final int getChaptersCount() {
         return this.chaptersCount;
      }

      /**
       * Named like the field and returns it unchanged. There is no getSerial.
       */
      public final boolean isSerial() {
         return this.isSerial;
      }

      public final String getLongIntro() {
         return this.longIntro;
      }

      /**
       * Returns null when the response had no tags key.
       */
      public final List<String> getTags() {
         return this.tags;
      }
      @Override
      public boolean equals(Object other) {
         if (this != other) {
            if (!(other instanceof ZSDetail)) {
               return false;
            }
            if (this._gg != ((ZSDetail)other)._gg) {
               return false;
            }
            if (!Intrinsics.areEqual(this._id, ((ZSDetail)other)._id)) {
               return false;
            }
            if (this._le != ((ZSDetail)other)._le) {
               return false;
            }
            if (this.advertRead != ((ZSDetail)other).advertRead) {
               return false;
            }
            if (this.allowBeanVoucher != ((ZSDetail)other).allowBeanVoucher) {
               return false;
            }
            if (this.allowFree != ((ZSDetail)other).allowFree) {
               return false;
            }
            if (this.allowMonthly != ((ZSDetail)other).allowMonthly) {
               return false;
            }
            if (this.allowVoucher != ((ZSDetail)other).allowVoucher) {
               return false;
            }
            if (!Intrinsics.areEqual(this.anchors, ((ZSDetail)other).anchors)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.author, ((ZSDetail)other).author)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.authorDesc, ((ZSDetail)other).authorDesc)) {
               return false;
            }
            if (this.banned != ((ZSDetail)other).banned) {
               return false;
            }
            if (this.buytype != ((ZSDetail)other).buytype) {
               return false;
            }
            if (!Intrinsics.areEqual(this.cat, ((ZSDetail)other).cat)) {
               return false;
            }
            if (this.chaptersCount != ((ZSDetail)other).chaptersCount) {
               return false;
            }
            if (!Intrinsics.areEqual(this.contentType, ((ZSDetail)other).contentType)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.copyrightDesc, ((ZSDetail)other).copyrightDesc)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.cover, ((ZSDetail)other).cover)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.creater, ((ZSDetail)other).creater)) {
               return false;
            }
            if (this.currency != ((ZSDetail)other).currency) {
               return false;
            }
            // discount compares through its runtime class's equals, so a Double 1.0 and a String
            // "1" are not equal.
            if (!Intrinsics.areEqual(this.discount, ((ZSDetail)other).discount)) {
               return false;
            }
            if (this.donate != ((ZSDetail)other).donate) {
               return false;
            }
            if (this.followerCount != ((ZSDetail)other).followerCount) {
               return false;
            }
            if (!Intrinsics.areEqual(this.gender, ((ZSDetail)other).gender)) {
               return false;
            }
            if (this.hasCopyright != ((ZSDetail)other).hasCopyright) {
               return false;
            }
            if (this.hasCp != ((ZSDetail)other).hasCp) {
               return false;
            }
            if (this.isAllowNetSearch != ((ZSDetail)other).isAllowNetSearch) {
               return false;
            }
            if (this.isFineBook != ((ZSDetail)other).isFineBook) {
               return false;
            }
            if (this.isForbidForFreeApp != ((ZSDetail)other).isForbidForFreeApp) {
               return false;
            }
            if (this.isMakeMoneyLimit != ((ZSDetail)other).isMakeMoneyLimit) {
               return false;
            }
            if (this.isSerial != ((ZSDetail)other).isSerial) {
               return false;
            }
            if (!Intrinsics.areEqual(this.lastChapter, ((ZSDetail)other).lastChapter)) {
               return false;
            }
            if (this.latelyFollower != ((ZSDetail)other).latelyFollower) {
               return false;
            }
            if (this.limit != ((ZSDetail)other).limit) {
               return false;
            }
            if (!Intrinsics.areEqual(this.longIntro, ((ZSDetail)other).longIntro)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.majorCate, ((ZSDetail)other).majorCate)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.majorCateV2, ((ZSDetail)other).majorCateV2)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.minorCate, ((ZSDetail)other).minorCate)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.minorCateV2, ((ZSDetail)other).minorCateV2)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.originalAuthor, ((ZSDetail)other).originalAuthor)) {
               return false;
            }
            if (this.postCount != ((ZSDetail)other).postCount) {
               return false;
            }
            if (!Intrinsics.areEqual(this.retentionRatio, ((ZSDetail)other).retentionRatio)) {
               return false;
            }
            if (this.safelevel != ((ZSDetail)other).safelevel) {
               return false;
            }
            if (this.serializeWordCount != ((ZSDetail)other).serializeWordCount) {
               return false;
            }
            if (this.sizetype != ((ZSDetail)other).sizetype) {
               return false;
            }
            if (!Intrinsics.areEqual(this.superscript, ((ZSDetail)other).superscript)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.tags, ((ZSDetail)other).tags)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.title, ((ZSDetail)other).title)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.updated, ((ZSDetail)other).updated)) {
               return false;
            }
            if (this.wordCount != ((ZSDetail)other).wordCount) {
               return false;
            }
         }
         return true;
      }
      @Override
      public int hashCode() {
         int result = 0;
         result = result * 31 + (this._gg ? 1 : 0);
         result = result * 31 + (this._id != null ? this._id.hashCode() : 0);
         result = result * 31 + (this._le ? 1 : 0);
         result = result * 31 + (this.advertRead ? 1 : 0);
         result = result * 31 + (this.allowBeanVoucher ? 1 : 0);
         result = result * 31 + (this.allowFree ? 1 : 0);
         result = result * 31 + (this.allowMonthly ? 1 : 0);
         result = result * 31 + (this.allowVoucher ? 1 : 0);
         // anchors and discount hash through their runtime classes, so a list that Gson filled
         // with Doubles hashes as List.hashCode over those Doubles.
         result = result * 31 + (this.anchors != null ? this.anchors.hashCode() : 0);
         result = result * 31 + (this.author != null ? this.author.hashCode() : 0);
         result = result * 31 + (this.authorDesc != null ? this.authorDesc.hashCode() : 0);
         result = result * 31 + this.banned;
         result = result * 31 + this.buytype;
         result = result * 31 + (this.cat != null ? this.cat.hashCode() : 0);
         result = result * 31 + this.chaptersCount;
         result = result * 31 + (this.contentType != null ? this.contentType.hashCode() : 0);
         result = result * 31 + (this.copyrightDesc != null ? this.copyrightDesc.hashCode() : 0);
         result = result * 31 + (this.cover != null ? this.cover.hashCode() : 0);
         result = result * 31 + (this.creater != null ? this.creater.hashCode() : 0);
         result = result * 31 + this.currency;
         result = result * 31 + (this.discount != null ? this.discount.hashCode() : 0);
         result = result * 31 + (this.donate ? 1 : 0);
         result = result * 31 + this.followerCount;
         result = result * 31 + (this.gender != null ? this.gender.hashCode() : 0);
         result = result * 31 + (this.hasCopyright ? 1 : 0);
         result = result * 31 + (this.hasCp ? 1 : 0);
         result = result * 31 + (this.isAllowNetSearch ? 1 : 0);
         result = result * 31 + (this.isFineBook ? 1 : 0);
         result = result * 31 + (this.isForbidForFreeApp ? 1 : 0);
         result = result * 31 + (this.isMakeMoneyLimit ? 1 : 0);
         result = result * 31 + (this.isSerial ? 1 : 0);
         result = result * 31 + (this.lastChapter != null ? this.lastChapter.hashCode() : 0);
         result = result * 31 + this.latelyFollower;
         result = result * 31 + (this.limit ? 1 : 0);
         result = result * 31 + (this.longIntro != null ? this.longIntro.hashCode() : 0);
         result = result * 31 + (this.majorCate != null ? this.majorCate.hashCode() : 0);
         result = result * 31 + (this.majorCateV2 != null ? this.majorCateV2.hashCode() : 0);
         result = result * 31 + (this.minorCate != null ? this.minorCate.hashCode() : 0);
         result = result * 31 + (this.minorCateV2 != null ? this.minorCateV2.hashCode() : 0);
         result = result * 31 + (this.originalAuthor != null ? this.originalAuthor.hashCode() : 0);
         result = result * 31 + this.postCount;
         result = result * 31 + (this.retentionRatio != null ? this.retentionRatio.hashCode() : 0);
         result = result * 31 + this.safelevel;
         result = result * 31 + this.serializeWordCount;
         result = result * 31 + this.sizetype;
         result = result * 31 + (this.superscript != null ? this.superscript.hashCode() : 0);
         result = result * 31 + (this.tags != null ? this.tags.hashCode() : 0);
         result = result * 31 + (this.title != null ? this.title.hashCode() : 0);
         result = result * 31 + (this.updated != null ? this.updated.hashCode() : 0);
         // wordCount is added after the last multiply, so two ZSDetails that differ only there,
         // with 10 and 11, get hashes exactly 1 apart.
         result = result * 31 + this.wordCount;
         return result;
      }
      
      @Override
      public String toString() {
         // Prints all fifty fields; anchors and discount print through their runtime toString.
         return "ZSD(_gg=" + this._gg + ", _id=" + this._id + ", _le="+ this._le + ", advertRead=" + this.advertRead + ", allowBeanVoucher=" + this.allowBeanVoucher + ", allowFree=" + this.allowFree + ", allowMonthly=" + this.allowMonthly + ", allowVoucher=" + this.allowVoucher + ", anchors=" + this.anchors + ", author=" + this.author + ", authorDesc=" + this.authorDesc + ", banned=" + this.banned + ", buytype=" + this.buytype + ", cat=" + this.cat + ", chaptersCount=" + this.chaptersCount + ", contentType=" + this.contentType + ", copyrightDesc=" + this.copyrightDesc + ", cover=" + this.cover + ", creater=" + this.creater + ", currency=" + this.currency + ", discount=" + this.discount + ", donate=" + this.donate + ", followerCount=" + this.followerCount + ", gender=" + this.gender + ", hasCopyright=" + this.hasCopyright + ", hasCp=" + this.hasCp + ", isAllowNetSearch=" + this.isAllowNetSearch + ", isFineBook=" + this.isFineBook + ", isForbidForFreeApp=" + this.isForbidForFreeApp + ", isMakeMoneyLimit=" + this.isMakeMoneyLimit + ", isSerial=" + this.isSerial + ", lastChapter=" + this.lastChapter + ", latelyFollower=" + this.latelyFollower + ", limit=" + this.limit + ", longIntro=" + this.longIntro + ", majorCate=" + this.majorCate + ", majorCateV2=" + this.majorCateV2 + ", minorCate=" + this.minorCate + ", minorCateV2=" + this.minorCateV2 + ", originalAuthor=" + this.originalAuthor + ", postCount=" + this.postCount + ", retentionRatio=" + this.retentionRatio + ", safelevel=" + this.safelevel + ", serializeWordCount=" + this.serializeWordCount + ", sizetype=" + this.sizetype + ", superscript=" + this.superscript + ", tags=" + this.tags + ", title=" + this.title + ", updated=" + this.updated + ", wordCount=" + this.wordCount + ")";
      }
   }

   /**
    * The default constructor leaves books null and ok false, so getBooks can return null.
    */
   public static final class ZSRList {
      /**
       * Gson fills this from the response's books array, one ZSRBook per element.
       */
      private List<ZSRBook> books;
      /**
       * Only equals, hashCode and toString read ok; loadRecommend does not check it.
       */
      private boolean ok;

      public final List<ZSRBook> getBooks() {
         return this.books;
      }
      @Override
      public boolean equals(Object other) {
         if (this != other) {
            if (!(other instanceof ZSRList)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.books, ((ZSRList)other).books)) {
               return false;
            }
            if (this.ok != ((ZSRList)other).ok) {
               return false;
            }
         }
         return true;
      }
      @Override
      public int hashCode() {
         // With books null and ok true, the steps give 0 * 31 + 0 = 0, then 0 * 31 + 1 = 1.
         int result = 0;
         result = result * 31 + (this.books != null ? this.books.hashCode() : 0);
         result = result * 31 + (this.ok ? 1 : 0);
         return result;
      }

      @Override
      public String toString() {
         return "ZSR(books=" + this.books + ", ok=" + this.ok + ")";
      }
   }

   /**
    * Besides the two doubles, every field is compared either with != or through Intrinsics.areEqual. The doubles
    * use Double.compare and bit folding so that equals and hashCode split their values the same
    * way.
    */
   public static final class ZSRBook {
      private String _id;
      private boolean allowFree;
      private boolean allowMonthly;
      private String author;
      private String contentType;
      private String cover;
      private boolean isSerial;
      private String lastChapter;
      private int latelyFollower;

      /**
       * Reads title, which is declared further down. Field position does not affect methods, and
       * every field here, above or below, is part of equals and hashCode.
       */
      public final String getTitle() {
         return this.title;
      }

      private String majorCate;
      private String minorCate;
      private double otherReadRatio;
      private double retentionRatio;
      private String shortIntro;
      private String site;
      /**
       * The only field with a getter; loadRecommend appends it to BookInfo's like list.
       */
      private String title;
      @Override
      public boolean equals(Object other) {
         if (this != other) {
            if (!(other instanceof ZSRBook)) {
               return false;
            }
            if (!Intrinsics.areEqual(this._id, ((ZSRBook)other)._id)) {
               return false;
            }
            if (this.allowFree != ((ZSRBook)other).allowFree) {
               return false;
            }
            if (this.allowMonthly != ((ZSRBook)other).allowMonthly) {
               return false;
            }
            if (!Intrinsics.areEqual(this.author, ((ZSRBook)other).author)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.contentType, ((ZSRBook)other).contentType)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.cover, ((ZSRBook)other).cover)) {
               return false;
            }
            if (this.isSerial != ((ZSRBook)other).isSerial) {
               return false;
            }
            if (!Intrinsics.areEqual(this.lastChapter, ((ZSRBook)other).lastChapter)) {
               return false;
            }
            if (this.latelyFollower != ((ZSRBook)other).latelyFollower) {
               return false;
            }
            if (!Intrinsics.areEqual(this.majorCate, ((ZSRBook)other).majorCate)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.minorCate, ((ZSRBook)other).minorCate)) {
               return false;
            }
            // otherReadRatio and retentionRatio use Double.compare for the reasons given at ZBook:
            // NaN matches NaN, and 0.0 differs from -0.0.
            if (Double.compare(this.otherReadRatio, ((ZSRBook)other).otherReadRatio) != 0) {
               return false;
            }
            if (Double.compare(this.retentionRatio, ((ZSRBook)other).retentionRatio) != 0) {
               return false;
            }
            if (!Intrinsics.areEqual(this.shortIntro, ((ZSRBook)other).shortIntro)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.site, ((ZSRBook)other).site)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.title, ((ZSRBook)other).title)) {
               return false;
            }
         }
         return true;
      }
      @Override
      public int hashCode() {
         int result = 0;
         result = result * 31 + (this._id != null ? this._id.hashCode() : 0);
         result = result * 31 + (this.allowFree ? 1 : 0);
         result = result * 31 + (this.allowMonthly ? 1 : 0);
         result = result * 31 + (this.author != null ? this.author.hashCode() : 0);
         result = result * 31 + (this.contentType != null ? this.contentType.hashCode() : 0);
         result = result * 31 + (this.cover != null ? this.cover.hashCode() : 0);
         result = result * 31 + (this.isSerial ? 1 : 0);
         result = result * 31 + (this.lastChapter != null ? this.lastChapter.hashCode() : 0);
         result = result * 31 + this.latelyFollower;
         result = result * 31 + (this.majorCate != null ? this.majorCate.hashCode() : 0);
         result = result * 31 + (this.minorCate != null ? this.minorCate.hashCode() : 0);
         // Two doubles are folded one after the other. For otherReadRatio 0.5 the bits
         // 0x3FE0000000000000 fold to 0x3FE00000 = 1071644672, the value Double.hashCode gives for
         // 0.5.
         long otherReadBits = Double.doubleToLongBits(this.otherReadRatio);
         result = result * 31 + (int) (otherReadBits ^ (otherReadBits >>> 32));
         long retentionBits = Double.doubleToLongBits(this.retentionRatio);
         result = result * 31 + (int) (retentionBits ^ (retentionBits >>> 32));
         result = result * 31 + (this.shortIntro != null ? this.shortIntro.hashCode() : 0);
         result = result * 31 + (this.site != null ? this.site.hashCode() : 0);
         result = result * 31 + (this.title != null ? this.title.hashCode() : 0);
         return result;
      }

      @Override
      public String toString() {
         return "ZSRBook(_id=" + this._id + ", allowFree=" + this.allowFree + ", allowMonthly=" + this.allowMonthly + ", author=" + this.author + ", contentType=" + this.contentType + ", cover=" + this.cover + ", isSerial=" + this.isSerial + ", lastChapter=" + this.lastChapter + ", latelyFollower=" + this.latelyFollower + ", majorCate=" + this.majorCate + ", minorCate=" + this.minorCate + ", otherReadRatio=" + this.otherReadRatio + ", retentionRatio=" + this.retentionRatio + ", shortIntro=" + this.shortIntro + ", site=" + this.site + ", title=" + this.title + ")";
      }
   }

   /**
    * Holds the list behind getCardlist. code and httpcode are Strings, so they are compared as
    * text, not as numbers. The default constructor leaves cardlist null.
    */
   public static final class QSResult {
      private String alarm;
      private String blob;
      /**
       * The only field QqReaderSource reads; each Cardlist wraps one QInfo.
       */
      private List<Cardlist> cardlist;
      private String channel;
      private String code;
      private int estimation;
      private int exact;
      private String httpcode;
      private boolean isLogin;
      private String msg;
      /**
       * Int fields such as nextstart and estimation stay 0 when their key is missing from the
       * JSON.
       */
      private int nextstart;
      private String openID;
      private int qq;
      private int searchType;
      private String sid;
      private String signal;
      private String version;

      /**
       * Null when the response had no cardlist key, which is why QqReaderSource checks it before
       * iterating.
       */
      public final List<Cardlist> getCardlist() {
         return this.cardlist;
      }
      @Override
      public boolean equals(Object other) {
         if (this != other) {
            if (!(other instanceof QSResult)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.alarm, ((QSResult)other).alarm)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.blob, ((QSResult)other).blob)) {
               return false;
            }
            // Compares the card lists elementwise through Cardlist.equals, which in turn compares
            // each card's QInfo.
            if (!Intrinsics.areEqual(this.cardlist, ((QSResult)other).cardlist)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.channel, ((QSResult)other).channel)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.code, ((QSResult)other).code)) {
               return false;
            }
            if (this.estimation != ((QSResult)other).estimation) {
               return false;
            }
            if (this.exact != ((QSResult)other).exact) {
               return false;
            }
            if (!Intrinsics.areEqual(this.httpcode, ((QSResult)other).httpcode)) {
               return false;
            }
            if (this.isLogin != ((QSResult)other).isLogin) {
               return false;
            }
            if (!Intrinsics.areEqual(this.msg, ((QSResult)other).msg)) {
               return false;
            }
            if (this.nextstart != ((QSResult)other).nextstart) {
               return false;
            }
            if (!Intrinsics.areEqual(this.openID, ((QSResult)other).openID)) {
               return false;
            }
            if (this.qq != ((QSResult)other).qq) {
               return false;
            }
            if (this.searchType != ((QSResult)other).searchType) {
               return false;
            }
            if (!Intrinsics.areEqual(this.sid, ((QSResult)other).sid)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.signal, ((QSResult)other).signal)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.version, ((QSResult)other).version)) {
               return false;
            }
         }
         return true;
      }
      @Override
      public int hashCode() {
         int result = 0;
         result = result * 31 + (this.alarm != null ? this.alarm.hashCode() : 0);
         result = result * 31 + (this.blob != null ? this.blob.hashCode() : 0);
         // The cardlist hash runs through every Cardlist, which hashes its QInfo, so hashing a
         // QSResult walks the whole nested response.
         result = result * 31 + (this.cardlist != null ? this.cardlist.hashCode() : 0);
         result = result * 31 + (this.channel != null ? this.channel.hashCode() : 0);
         result = result * 31 + (this.code != null ? this.code.hashCode() : 0);
         result = result * 31 + this.estimation;
         result = result * 31 + this.exact;
         result = result * 31 + (this.httpcode != null ? this.httpcode.hashCode() : 0);
         result = result * 31 + (this.isLogin ? 1 : 0);
         result = result * 31 + (this.msg != null ? this.msg.hashCode() : 0);
         result = result * 31 + this.nextstart;
         result = result * 31 + (this.openID != null ? this.openID.hashCode() : 0);
         result = result * 31 + this.qq;
         result = result * 31 + this.searchType;
         result = result * 31 + (this.sid != null ? this.sid.hashCode() : 0);
         result = result * 31 + (this.signal != null ? this.signal.hashCode() : 0);
         result = result * 31 + (this.version != null ? this.version.hashCode() : 0);
         return result;
      }

      @Override
      public String toString() {
         // The prefix is QS, not the class name; the cardlist prints its nested Cardlist and QInfo
         // text.
         return "QS(alarm=" + this.alarm + ", blob=" + this.blob + ", cardlist=" + this.cardlist + ", channel=" + this.channel + ", code=" + this.code + ", estimation=" + this.estimation + ", exact=" + this.exact + ", httpcode=" + this.httpcode + ", isLogin=" + this.isLogin + ", msg=" + this.msg + ", nextstart=" + this.nextstart + ", openID=" + this.openID + ", qq=" + this.qq + ", searchType=" + this.searchType + ", sid=" + this.sid + ", signal=" + this.signal + ", version=" + this.version + ")";
      }
   }

   /**
    * Parsed from the same response body as QSResult but reads only its relateRetList key; Gson
    * skips keys for which this class has no field.
    */
   public static final class QSTag {
     /**
      * Null when the key is absent, so QqReaderSource checks each level before reading the words.
      */
     private RelateRetList relateRetList;

      public final RelateRetList getRelateRetList() {
         return this.relateRetList;
      }
      @Override
      public boolean equals(Object other) {
         if (this != other) {
            if (!(other instanceof QSTag)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.relateRetList, ((QSTag)other).relateRetList)) {
               return false;
            }
         }
         return true;
      }
      /**
       * With only one field, the hash is that field's hash, or 0 when it is null. An empty QSTag
       * and one whose list hashes to 0 share a hash but are still separated by equals.
       */
      @Override
      public int hashCode() {
         return this.relateRetList != null ? this.relateRetList.hashCode() : 0;
      }
      @Override
      public String toString() {
         return "QSTag(relateRetList=" + this.relateRetList + ")";
      }
   }

   /**
    * info is the only reference field, so getInfo returns null on a Cardlist where it was never
    * assigned.
    */
   public static final class Cardlist {
     private QInfo info;

      /**
       * cardtype and id have no getters; only equals, hashCode and toString read them.
       */
      private int cardtype;
      private int id;

      public final QInfo getInfo() {
         return this.info;
      }
      @Override
      public boolean equals(Object other) {
         if (this != other) {
            if (!(other instanceof Cardlist)) {
               return false;
            }
            // equals checks cardtype and id before info, the order in which hashCode folds them,
            // although info is declared first.
            if (this.cardtype != ((Cardlist)other).cardtype) {
               return false;
            }
            if (this.id != ((Cardlist)other).id) {
               return false;
            }
            if (!Intrinsics.areEqual(this.info, ((Cardlist)other).info)) {
               return false;
            }
         }
         return true;
      }
      @Override
      public int hashCode() {
         // Seeding with cardtype gives the same value as 0 * 31 + cardtype. With cardtype 1, id 2
         // and info null, the steps give 1, then 1 * 31 + 2 = 33, then 33 * 31 + 0 = 1023.
         int result = this.cardtype;
         result = result * 31 + this.id;
         result = result * 31 + (this.info != null ? this.info.hashCode() : 0);
         return result;
      }
      @Override
      public String toString() {
         return "Cardlist(cardtype=" + this.cardtype + ", id=" + this.id + ", info=" + this.info + ")";
      }
   }

   /**
    * Several fields that look numeric, such as price, discount and readpercent, are Strings and
    * are compared by text. audio, finished, outer, pricetype and unitprice are ints.
    */
   public static final class QInfo {
     /**
      * author, bid, intro and title are the four fields with getters, and QqReaderSource reads all
      * four when it builds a BookInfo.
      */
     private String author;
      /**
       * Becomes BookInfo's resid, and its last three characters also form part of the cover path.
       */
      private String bid;
      private String intro;
      private String title;
      private int audio;
      private String categoryShortName;
      private String catel3Name;
      private String discount;
      /**
       * An int here, while the status that QqReaderSource stores comes from QD's isfinished, not
       * from this field.
       */
      private int finished;
      private int outer;
      private String overrating;
      private String price;
      private int pricetype;
      private String qurl;
      private String readpercent;
      private String recommendqurl;
      private String rent;
      private String tag;
      private int unitprice;

      public final String getAuthor() {
         return this.author;
      }

      public final String getBid() {
         return this.bid;
      }

      public final String getIntro() {
         return this.intro;
      }

      public final String getTitle() {
         return this.title;
      }
      @Override
      public boolean equals(Object other) {
         if (this != other) {
            if (!(other instanceof QInfo)) {
               return false;
            }
            // equals runs in alphabetical field order rather than declaration order, and hashCode
            // and toString follow that same order.
            if (this.audio != ((QInfo)other).audio) {
               return false;
            }
            if (!Intrinsics.areEqual(this.author, ((QInfo)other).author)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.bid, ((QInfo)other).bid)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.categoryShortName, ((QInfo)other).categoryShortName)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.catel3Name, ((QInfo)other).catel3Name)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.discount, ((QInfo)other).discount)) {
               return false;
            }
            if (this.finished != ((QInfo)other).finished) {
               return false;
            }
            if (!Intrinsics.areEqual(this.intro, ((QInfo)other).intro)) {
               return false;
            }
            if (this.outer != ((QInfo)other).outer) {
               return false;
            }
            if (!Intrinsics.areEqual(this.overrating, ((QInfo)other).overrating)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.price, ((QInfo)other).price)) {
               return false;
            }
            if (this.pricetype != ((QInfo)other).pricetype) {
               return false;
            }
            if (!Intrinsics.areEqual(this.qurl, ((QInfo)other).qurl)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.readpercent, ((QInfo)other).readpercent)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.recommendqurl, ((QInfo)other).recommendqurl)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.rent, ((QInfo)other).rent)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.tag, ((QInfo)other).tag)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.title, ((QInfo)other).title)) {
               return false;
            }
            if (this.unitprice != ((QInfo)other).unitprice) {
               return false;
            }
         }
         return true;
      }
      @Override
      public int hashCode() {
         // Starts from audio, the first field checked in equals, and then follows the same order
         // equals uses.
         int result = this.audio;
         result = result * 31 + (this.author != null ? this.author.hashCode() : 0);
         result = result * 31 + (this.bid != null ? this.bid.hashCode() : 0);
         result = result * 31 + (this.categoryShortName != null ? this.categoryShortName.hashCode() : 0);
         result = result * 31 + (this.catel3Name != null ? this.catel3Name.hashCode() : 0);
         result = result * 31 + (this.discount != null ? this.discount.hashCode() : 0);
         result = result * 31 + this.finished;
         result = result * 31 + (this.intro != null ? this.intro.hashCode() : 0);
         result = result * 31 + this.outer;
         result = result * 31 + (this.overrating != null ? this.overrating.hashCode() : 0);
         result = result * 31 + (this.price != null ? this.price.hashCode() : 0);
         result = result * 31 + this.pricetype;
         result = result * 31 + (this.qurl != null ? this.qurl.hashCode() : 0);
         result = result * 31 + (this.readpercent != null ? this.readpercent.hashCode() : 0);
         result = result * 31 + (this.recommendqurl != null ? this.recommendqurl.hashCode() : 0);
         result = result * 31 + (this.rent != null ? this.rent.hashCode() : 0);
         result = result * 31 + (this.tag != null ? this.tag.hashCode() : 0);
         result = result * 31 + (this.title != null ? this.title.hashCode() : 0);
         result = result * 31 + this.unitprice;
         return result;
      }

      @Override
      public String toString() {
         return "QInfo(audio=" + this.audio + ", author=" + this.author + ", bid=" + this.bid + ", categoryShortName=" + this.categoryShortName + ", catel3Name=" + this.catel3Name + ", discount=" + this.discount + ", finished=" + this.finished + ", intro=" + this.intro + ", outer=" + this.outer + ", overrating=" + this.overrating + ", price=" + this.price + ", pricetype=" + this.pricetype + ", qurl=" + this.qurl + ", readpercent=" + this.readpercent + ", recommendqurl=" + this.recommendqurl + ", rent=" + this.rent + ", tag=" + this.tag + ", title=" + this.title + ", unitprice=" + this.unitprice + ")";
      }
   }

   /**
    * getRelateWords returns null until relateWords is assigned, since no constructor here sets it.
    */
   public static final class RelateRetList {
      private int dispType;
      private List<RelateWord> relateWords;

      /**
       * Null before assignment. QqReaderSource reads each word's keyword into its tag list.
       */
      public final List<RelateWord> getRelateWords() {
         return this.relateWords;
      }
      @Override
      public boolean equals(Object other) {
         if (this != other) {
            if (!(other instanceof RelateRetList)) {
               return false;
            }
            if (this.dispType != ((RelateRetList)other).dispType) {
               return false;
            }
            // List equality means the same RelateWords in the same order, each matching on id,
            // keyword and type.
            if (!Intrinsics.areEqual(this.relateWords, ((RelateRetList)other).relateWords)) {
               return false;
            }
         }
         return true;
      }
      @Override
      public int hashCode() {
         // With dispType 2 and relateWords null, the steps give 2, then 2 * 31 + 0 = 62.
         int result = this.dispType;
         result = result * 31 + (this.relateWords != null ? this.relateWords.hashCode() : 0);
         return result;
      }

      @Override
      public String toString() {
         return "RelateRetList(dispType=" + this.dispType + ", relateWords=" + this.relateWords + ")";
      }
   }

   /**
    * One related word from the search response. Only keyword is read outside this class, as a tag
    * in QqReaderSource.
    */
   public static final class RelateWord {
      private int id;
      private String keyword;
      private int type;

      public final String getKeyword() {
         return this.keyword;
      }

      @Override
      public boolean equals(Object other) {
         if (this != other) {
            if (!(other instanceof RelateWord)) {
               return false;
            }
            if (this.id != ((RelateWord)other).id) {
               return false;
            }
            if (!Intrinsics.areEqual(this.keyword, ((RelateWord)other).keyword)) {
               return false;
            }
            if (this.type != ((RelateWord)other).type) {
               return false;
            }
         }
         return true;
      }

      @Override
      public int hashCode() {
         // With id 1, keyword null and type 3, the steps give 1, then 1 * 31 + 0 = 31, then 31 *
         // 31 + 3 = 964.
         int result = this.id;
         result = result * 31 + (this.keyword != null ? this.keyword.hashCode() : 0);
         result = result * 31 + this.type;
         return result;
      }

      @Override
      public String toString() {
         return "RelateWord(id=" + this.id + ", keyword=" + this.keyword + ", type=" + this.type + ")";
      }
   }

   /**
    * Getters exist only for intro, isfinished, lastupdatechaptername, totalChapters and
    * updateDate. isfinished and updateDate are plain ints, and nothing here turns them into a
    * boolean or a date. equals, hashCode and toString each list every field in the same order, so
    * a new field belongs in all three.
    */
   public static final class QD {
      /**
       * adid and authorid are the only long fields; every other number in this class is an int.
       */
      private long adid;
      private int allAudioChapters;
      private int allowMonthlyPay;
      private String authoSign;
      private String author;
      private String authoricon;
      private long authorid;
      private boolean banTTS;
      private int bookdiscount;
      private int bookfrom;
      private int bsex;
      private String categoryName;
      private boolean chapterpayinfo;
      private int commentcount;
      private String copyright;
      private int cpid;
      private String createTime;
      private String discount;
      private String discountEndtime;
      private String discountStarttime;
      private int downloadType;
      private String downloadUrl;
      private int drm;
      private String eventmsg;
      private String fileformat;
      private int form;
      private int free;
      private int hasOnePrice;
      private int id;
      private String intro;
      private int isBlack;
      private boolean isVip;
      private String isbn;
      /**
       * Passed unchanged to BookInfo's setStatus.
       */
      private int isfinished;
      private boolean islimitfreebook;
      private boolean islogin;
      private int lastupdatechapterid;
      /**
       * Goes to BookInfo's setLastChapter. A missing key leaves this null, and that setter's null
       * check then throws.
       */
      private String lastupdatechaptername;
      /**
       * limitfreechapters, purchaseTickets and updateChapters hold plain Object elements, so their
       * part in equals and hashCode comes from the element classes.
       */
      private List<Object> limitfreechapters;
      private String limitfreechapterstime;
      private String ltimedismsg;
      private String ltimedisperiod;
      private int ltimedisprice;
      private int maxfreechapter;
      private int mediaid;
      private String monthlyEndTime;
      private boolean needrc;
      private int newdownloadType;
      private int packageSize;
      private int paraCmtSwitch;
      private boolean payinfo;
      private int price;
      private String publisher;
      private String publishtime;
      private String purchaseTicketDes;
      private String purchaseTicketIntro;
      private List<Object> purchaseTickets;
      private String restype;
      private int retCode;
      private String title;
      /**
       * Replaces BookInfo's chapter, which search had left at 1.
       */
      private int totalChapters;
      private int unitprice;
      private List<Object> updateChapters;
      /**
       * Copied to BookInfo's update without conversion.
       */
      private int updateDate;
      private int version;
      private int vipStatus;
      private int vipdiscount;
      private int wordscount;

      public final String getIntro() {
         return this.intro;
      }

      /**
       * Named after the field; returns 0 when the key was missing.
       */
      public final int getIsfinished() {
         return this.isfinished;
      }

      public final String getLastupdatechaptername() {
         return this.lastupdatechaptername;
      }

      public final int getTotalChapters() {
         return this.totalChapters;
      }

      public final int getUpdateDate() {
         return this.updateDate;
      }
      @Override
      public boolean equals(Object other) {
         if (this != other) {
            if (!(other instanceof QD)) {
               return false;
            }
            // adid and authorid are long, so != here compares all 64 bits, while the hash below
            // keeps only a 32-bit fold of each.
            if (this.adid != ((QD)other).adid) {
               return false;
            }
            if (this.allAudioChapters != ((QD)other).allAudioChapters) {
               return false;
            }
            if (this.allowMonthlyPay != ((QD)other).allowMonthlyPay) {
               return false;
            }
            if (!Intrinsics.areEqual(this.authoSign, ((QD)other).authoSign)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.author, ((QD)other).author)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.authoricon, ((QD)other).authoricon)) {
               return false;
            }
            if (this.authorid != ((QD)other).authorid) {
               return false;
            }
            if (this.banTTS != ((QD)other).banTTS) {
               return false;
            }
            if (this.bookdiscount != ((QD)other).bookdiscount) {
               return false;
            }
            if (this.bookfrom != ((QD)other).bookfrom) {
               return false;
            }
            if (this.bsex != ((QD)other).bsex) {
               return false;
            }
            if (!Intrinsics.areEqual(this.categoryName, ((QD)other).categoryName)) {
               return false;
            }
            if (this.chapterpayinfo != ((QD)other).chapterpayinfo) {
               return false;
            }
            if (this.commentcount != ((QD)other).commentcount) {
               return false;
            }
            if (!Intrinsics.areEqual(this.copyright, ((QD)other).copyright)) {
               return false;
            }
            if (this.cpid != ((QD)other).cpid) {
               return false;
            }
            if (!Intrinsics.areEqual(this.createTime, ((QD)other).createTime)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.discount, ((QD)other).discount)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.discountEndtime, ((QD)other).discountEndtime)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.discountStarttime, ((QD)other).discountStarttime)) {
               return false;
            }
            if (this.downloadType != ((QD)other).downloadType) {
               return false;
            }
            if (!Intrinsics.areEqual(this.downloadUrl, ((QD)other).downloadUrl)) {
               return false;
            }
            if (this.drm != ((QD)other).drm) {
               return false;
            }
            if (!Intrinsics.areEqual(this.eventmsg, ((QD)other).eventmsg)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.fileformat, ((QD)other).fileformat)) {
               return false;
            }
            if (this.form != ((QD)other).form) {
               return false;
            }
            if (this.free != ((QD)other).free) {
               return false;
            }
            if (this.hasOnePrice != ((QD)other).hasOnePrice) {
               return false;
            }
            if (this.id != ((QD)other).id) {
               return false;
            }
            if (!Intrinsics.areEqual(this.intro, ((QD)other).intro)) {
               return false;
            }
            if (this.isBlack != ((QD)other).isBlack) {
               return false;
            }
            if (this.isVip != ((QD)other).isVip) {
               return false;
            }
            if (!Intrinsics.areEqual(this.isbn, ((QD)other).isbn)) {
               return false;
            }
            if (this.isfinished != ((QD)other).isfinished) {
               return false;
            }
            if (this.islimitfreebook != ((QD)other).islimitfreebook) {
               return false;
            }
            if (this.islogin != ((QD)other).islogin) {
               return false;
            }
            if (this.lastupdatechapterid != ((QD)other).lastupdatechapterid) {
               return false;
            }
            if (!Intrinsics.areEqual(this.lastupdatechaptername, ((QD)other).lastupdatechaptername)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.limitfreechapters, ((QD)other).limitfreechapters)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.limitfreechapterstime, ((QD)other).limitfreechapterstime)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.ltimedismsg, ((QD)other).ltimedismsg)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.ltimedisperiod, ((QD)other).ltimedisperiod)) {
               return false;
            }
            if (this.ltimedisprice != ((QD)other).ltimedisprice) {
               return false;
            }
            if (this.maxfreechapter != ((QD)other).maxfreechapter) {
               return false;
            }
            if (this.mediaid != ((QD)other).mediaid) {
               return false;
            }
            if (!Intrinsics.areEqual(this.monthlyEndTime, ((QD)other).monthlyEndTime)) {
               return false;
            }
            if (this.needrc != ((QD)other).needrc) {
               return false;
            }
            if (this.newdownloadType != ((QD)other).newdownloadType) {
               return false;
            }
            if (this.packageSize != ((QD)other).packageSize) {
               return false;
            }
            if (this.paraCmtSwitch != ((QD)other).paraCmtSwitch) {
               return false;
            }
            if (this.payinfo != ((QD)other).payinfo) {
               return false;
            }
            if (this.price != ((QD)other).price) {
               return false;
            }
            if (!Intrinsics.areEqual(this.publisher, ((QD)other).publisher)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.publishtime, ((QD)other).publishtime)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.purchaseTicketDes, ((QD)other).purchaseTicketDes)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.purchaseTicketIntro, ((QD)other).purchaseTicketIntro)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.purchaseTickets, ((QD)other).purchaseTickets)) {
               return false;
            }
            if (!Intrinsics.areEqual(this.restype, ((QD)other).restype)) {
               return false;
            }
            if (this.retCode != ((QD)other).retCode) {
               return false;
            }
            if (!Intrinsics.areEqual(this.title, ((QD)other).title)) {
               return false;
            }
            if (this.totalChapters != ((QD)other).totalChapters) {
               return false;
            }
            if (this.unitprice != ((QD)other).unitprice) {
               return false;
            }
            if (!Intrinsics.areEqual(this.updateChapters, ((QD)other).updateChapters)) {
               return false;
            }
            if (this.updateDate != ((QD)other).updateDate) {
               return false;
            }
            if (this.version != ((QD)other).version) {
               return false;
            }
            if (this.vipStatus != ((QD)other).vipStatus) {
               return false;
            }
            if (this.vipdiscount != ((QD)other).vipdiscount) {
               return false;
            }
            if (this.wordscount != ((QD)other).wordscount) {
               return false;
            }
         }
         return true;
      }
      @Override
      public int hashCode() {
         // Same fold for a long field. adid 1 and adid 4294967296 (2^32) both give 1, so they
         // share a hash. equals still compares the full 64 bits, so the two are never equal.
         // Seeding result with this value instead of 0 gives the same number as 0 * 31 + value.
         int result = (int) (this.adid ^ (this.adid >>> 32));
         result = result * 31 + this.allAudioChapters;
         result = result * 31 + this.allowMonthlyPay;
         result = result * 31 + (this.authoSign != null ? this.authoSign.hashCode() : 0);
         result = result * 31 + (this.author != null ? this.author.hashCode() : 0);
         result = result * 31 + (this.authoricon != null ? this.authoricon.hashCode() : 0);
         // authorid is a long and takes the same 32-bit fold as adid.
         result = result * 31 + (int) (this.authorid ^ (this.authorid >>> 32));
         result = result * 31 + (this.banTTS ? 1 : 0);
         result = result * 31 + this.bookdiscount;
         result = result * 31 + this.bookfrom;
         result = result * 31 + this.bsex;
         result = result * 31 + (this.categoryName != null ? this.categoryName.hashCode() : 0);
         result = result * 31 + (this.chapterpayinfo ? 1 : 0);
         result = result * 31 + this.commentcount;
         result = result * 31 + (this.copyright != null ? this.copyright.hashCode() : 0);
         result = result * 31 + this.cpid;
         result = result * 31 + (this.createTime != null ? this.createTime.hashCode() : 0);
         result = result * 31 + (this.discount != null ? this.discount.hashCode() : 0);
         result = result * 31 + (this.discountEndtime != null ? this.discountEndtime.hashCode() : 0);
         result = result * 31 + (this.discountStarttime != null ? this.discountStarttime.hashCode() : 0);
         result = result * 31 + this.downloadType;
         result = result * 31 + (this.downloadUrl != null ? this.downloadUrl.hashCode() : 0);
         result = result * 31 + this.drm;
         result = result * 31 + (this.eventmsg != null ? this.eventmsg.hashCode() : 0);
         result = result * 31 + (this.fileformat != null ? this.fileformat.hashCode() : 0);
         result = result * 31 + this.form;
         result = result * 31 + this.free;
         result = result * 31 + this.hasOnePrice;
         result = result * 31 + this.id;
         result = result * 31 + (this.intro != null ? this.intro.hashCode() : 0);
         result = result * 31 + this.isBlack;
         result = result * 31 + (this.isVip ? 1 : 0);
         result = result * 31 + (this.isbn != null ? this.isbn.hashCode() : 0);
         result = result * 31 + this.isfinished;
         result = result * 31 + (this.islimitfreebook ? 1 : 0);
         result = result * 31 + (this.islogin ? 1 : 0);
         result = result * 31 + this.lastupdatechapterid;
         result = result * 31 + (this.lastupdatechaptername != null ? this.lastupdatechaptername.hashCode() : 0);
         result = result * 31 + (this.limitfreechapters != null ? this.limitfreechapters.hashCode() : 0);
         result = result * 31 + (this.limitfreechapterstime != null ? this.limitfreechapterstime.hashCode() : 0);
         result = result * 31 + (this.ltimedismsg != null ? this.ltimedismsg.hashCode() : 0);
         result = result * 31 + (this.ltimedisperiod != null ? this.ltimedisperiod.hashCode() : 0);
         result = result * 31 + this.ltimedisprice;
         result = result * 31 + this.maxfreechapter;
         result = result * 31 + this.mediaid;
         result = result * 31 + (this.monthlyEndTime != null ? this.monthlyEndTime.hashCode() : 0);
         result = result * 31 + (this.needrc ? 1 : 0);
         result = result * 31 + this.newdownloadType;
         result = result * 31 + this.packageSize;
         result = result * 31 + this.paraCmtSwitch;
         result = result * 31 + (this.payinfo ? 1 : 0);
         result = result * 31 + this.price;
         result = result * 31 + (this.publisher != null ? this.publisher.hashCode() : 0);
         result = result * 31 + (this.publishtime != null ? this.publishtime.hashCode() : 0);
         result = result * 31 + (this.purchaseTicketDes != null ? this.purchaseTicketDes.hashCode() : 0);
         result = result * 31 + (this.purchaseTicketIntro != null ? this.purchaseTicketIntro.hashCode() : 0);
         result = result * 31 + (this.purchaseTickets != null ? this.purchaseTickets.hashCode() : 0);
         result = result * 31 + (this.restype != null ? this.restype.hashCode() : 0);
         result = result * 31 + this.retCode;
         result = result * 31 + (this.title != null ? this.title.hashCode() : 0);
         result = result * 31 + this.totalChapters;
         result = result * 31 + this.unitprice;
         result = result * 31 + (this.updateChapters != null ? this.updateChapters.hashCode() : 0);
         result = result * 31 + this.updateDate;
         result = result * 31 + this.version;
         result = result * 31 + this.vipStatus;
         result = result * 31 + this.vipdiscount;
         result = result * 31 + this.wordscount;
         return result;
      }
      @Override
      public String toString() {
         // Prints all 68 fields in declaration order, with the longs printed in full even though
         // the hash folds them to 32 bits.
         return "QD(adid=" + this.adid + ", allAudioChapters=" + this.allAudioChapters + ", allowMonthlyPay=" + this.allowMonthlyPay + ", authoSign=" + this.authoSign + ", author=" + this.author + ", authoricon=" + this.authoricon + ", authorid=" + this.authorid + ", banTTS=" + this.banTTS + ", bookdiscount=" + this.bookdiscount + ", bookfrom=" + this.bookfrom + ", bsex=" + this.bsex + ", categoryName=" + this.categoryName + ", chapterpayinfo=" + this.chapterpayinfo + ", commentcount=" + this.commentcount + ", copyright=" + this.copyright + ", cpid=" + this.cpid + ", createTime=" + this.createTime + ", discount=" + this.discount + ", discountEndtime=" + this.discountEndtime + ", discountStarttime=" + this.discountStarttime + ", downloadType=" + this.downloadType + ", downloadUrl=" + this.downloadUrl + ", drm=" + this.drm + ", eventmsg=" + this.eventmsg + ", fileformat=" + this.fileformat + ", form=" + this.form + ", free=" + this.free + ", hasOnePrice=" + this.hasOnePrice + ", id=" + this.id + ", intro=" + this.intro + ", isBlack=" + this.isBlack + ", isVip=" + this.isVip + ", isbn=" + this.isbn + ", isfinished=" + this.isfinished + ", islimitfreebook=" + this.islimitfreebook + ", islogin=" + this.islogin + ", lastupdatechapterid=" + this.lastupdatechapterid + ", lastupdatechaptername=" + this.lastupdatechaptername + ", limitfreechapters=" + this.limitfreechapters + ", limitfreechapterstime=" + this.limitfreechapterstime + ", ltimedismsg=" + this.ltimedismsg + ", ltimedisperiod=" + this.ltimedisperiod + ", ltimedisprice=" + this.ltimedisprice + ", maxfreechapter=" + this.maxfreechapter + ", mediaid=" + this.mediaid + ", monthlyEndTime=" + this.monthlyEndTime + ", needrc=" + this.needrc + ", newdownloadType=" + this.newdownloadType + ", packageSize=" + this.packageSize + ", paraCmtSwitch=" + this.paraCmtSwitch + ", payinfo=" + this.payinfo + ", price=" + this.price + ", publisher=" + this.publisher + ", publishtime=" + this.publishtime + ", purchaseTicketDes=" + this.purchaseTicketDes + ", purchaseTicketIntro=" + this.purchaseTicketIntro + ", purchaseTickets=" + this.purchaseTickets + ", restype=" + this.restype + ", retCode=" + this.retCode + ", title=" + this.title + ", totalChapters=" + this.totalChapters + ", unitprice=" + this.unitprice + ", updateChapters=" + this.updateChapters + ", updateDate=" + this.updateDate + ", version=" + this.version + ", vipStatus=" + this.vipStatus + ", vipdiscount=" + this.vipdiscount + ", wordscount=" + this.wordscount + ")";
      }
   }
}
