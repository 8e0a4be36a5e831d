/*
 * Server reply holding memo data: a count, a list of memo items each with text and page number,
 * and a share URL. All three classes implement value equality, with MemoData equality delegating
 * to the list and from there to each MemoItem.
 */
package com.quatenix.office.gcs.server;

import java.util.List;

public final class GetMemoResponse extends ServerResponse
{
    private MemoData data;

    public MemoData getData()
    {
        return data;
    }

    public void setData(MemoData data)
    {
        this.data = data;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GetMemoResponse that = (GetMemoResponse) o;

        // Equality rests on data alone; inherited envelope fields such as errorCode are not
        // compared.
        return data != null ? data.equals(that.data) : that.data == null;

    }

    @Override
    public int hashCode()
    {
        return data != null ? data.hashCode() : 0;
    }

    public static final class MemoData
    {
        private int count;
        /**
         * count is stored separately and is not derived from the size of this list.
         */
        private List<MemoItem> memos;
        private String shareUrl;

        public int getCount()
        {
            return count;
        }

        public void setCount(int count)
        {
            this.count = count;
        }

        public List<MemoItem> getMemos()
        {
            return memos;
        }

        public void setMemos(List<MemoItem> memos)
        {
            this.memos = memos;
        }

        public String getShareUrl()
        {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl)
        {
            this.shareUrl = shareUrl;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MemoData memoData = (MemoData) o;

            if (count != memoData.count) return false;
            if (shareUrl != null ? !shareUrl.equals(memoData.shareUrl) : memoData.shareUrl != null)
                return false;
            // List equality is ordered, so the same memos in a different order compare unequal.
            return memos != null ? memos.equals(memoData.memos) : memoData.memos == null;

        }

        @Override
        public int hashCode()
        {
            // Example: null shareUrl, count 2 and null memos give 0, then 31 * 0 + 2 = 2, then 31
            // * 2 + 0 = 62.
            int result = shareUrl != null ? shareUrl.hashCode() : 0;
            result = 31 * result + count;
            result = 31 * result + (memos != null ? memos.hashCode() : 0);
            return result;
        }
    }

    public static final class MemoItem
    {
        private String memo;
        private int page;

        public String getMemo()
        {
            return memo;
        }

        public void setMemo(String memo)
        {
            this.memo = memo;
        }

        public int getPage()
        {
            return page;
        }

        public void setPage(int page)
        {
            this.page = page;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MemoItem memoItem = (MemoItem) o;

            if (page != memoItem.page) return false;
            // Two items match only when both page and memo text match, with two null memos
            // counting as equal.
            return memo != null ? memo.equals(memoItem.memo) : memoItem.memo == null;

        }

        @Override
        public int hashCode()
        {
            // Example: page 3 with null memo gives 31 * 3 + 0 = 93.
            int result = page;
            result = 31 * result + (memo != null ? memo.hashCode() : 0);
            return result;
        }
    }
}
