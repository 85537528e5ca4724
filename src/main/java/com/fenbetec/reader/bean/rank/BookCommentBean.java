/*
 * Holds one server answer about a single comment thread: result and msg strings, the top comment
 * in CommentBean, the likes as a list of LikeBean, and the replies as a list of DataBean. Each
 * reply can hold its own list of ParentCommentsBean entries, with their own uuid, nickname,
 * content, follow_id and an at_uuid/at_nickname pair. All ids, counts and dates are strings. Every
 * member only stores or returns its value, so nulls and empty lists pass through as set.
 */
package com.fenbetec.reader.bean.rank;

import com.fenbetec.reader.bean.base.Base;
import java.util.List;

/**
 * A comment with its likes and replies.
 */
public class BookCommentBean extends Base {
    private String result;
    private String msg;
    /**
     * A single object, not a list. It is null until set, so code reading the top comment must
     * check it first.
     */
    private CommentBean comment;
    /**
     * Only an avatar is kept per like, so this list carries no user id or name.
     */
    private List<LikeBean> like;
    /**
     * The replies, stored by reference exactly as given; their order is the order of the list set
     * here.
     */
    private List<DataBean> data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public CommentBean getComment() {
        return comment;
    }

    public void setComment(CommentBean comment) {
        this.comment = comment;
    }

    public List<LikeBean> getLike() {
        return like;
    }

    public void setLike(List<LikeBean> like) {
        this.like = like;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class CommentBean {
        private String uuid;
        private String nickname;
        private String level;
        private String isvip;
        private String create_date;
        private String content;
        /**
         * A count held as text. A caller comparing it with data.size() must parse it, and nothing
         * here keeps the two in step.
         */
        private String comment_num;
        /**
         * The comment's own id, separate from the author's uuid above.
         */
        private String comment_id;
        private String avatar;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getIsvip() {
            return isvip;
        }

        public void setIsvip(String isvip) {
            this.isvip = isvip;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getComment_num() {
            return comment_num;
        }

        public void setComment_num(String comment_num) {
            this.comment_num = comment_num;
        }

        public String getComment_id() {
            return comment_id;
        }

        public void setComment_id(String comment_id) {
            this.comment_id = comment_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }

    public static class LikeBean {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }

    /**
     * One reply: its author's uuid, nickname, level, isvip and avatar, the text and create_date, a
     * follow_id, and the nested parent_comments.
     */
    public static class DataBean {
        private String uuid;
        /**
         * May be null or empty, and callers walking it must handle both.
         */
        private List<ParentCommentsBean> parent_comments;
        private String nickname;
        private String level;
        private String isvip;
        private String follow_id;
        private String create_date;
        private String content;
        private String avatar;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public List<ParentCommentsBean> getParent_comments() {
            return parent_comments;
        }

        public void setParent_comments(List<ParentCommentsBean> parent_comments) {
            this.parent_comments = parent_comments;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getIsvip() {
            return isvip;
        }

        public void setIsvip(String isvip) {
            this.isvip = isvip;
        }

        public String getFollow_id() {
            return follow_id;
        }

        public void setFollow_id(String follow_id) {
            this.follow_id = follow_id;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        /**
         * A nested entry inside a reply, holding its own uuid, nickname and content, plus an
         * at_uuid/at_nickname pair and a follow_id.
         */
        public static class ParentCommentsBean {
            private String at_nickname;
            private String follow_id;

            public String getFollow_id() {
                return follow_id;
            }

            public void setFollow_id(String follow_id) {
                this.follow_id = follow_id;
            }
            /**
             * Declared after the follow_id accessors. Java fields can sit anywhere in a class
             * body, so this order has no effect.
             */
            private String at_uuid;
            private String content;
            private String nickname;
            private String uuid;

            public String getAt_nickname() {
                return at_nickname;
            }

            public void setAt_nickname(String at_nickname) {
                this.at_nickname = at_nickname;
            }

            public String getAt_uuid() {
                return at_uuid;
            }

            public void setAt_uuid(String at_uuid) {
                this.at_uuid = at_uuid;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getUuid() {
                return uuid;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }
        }
    }
}
