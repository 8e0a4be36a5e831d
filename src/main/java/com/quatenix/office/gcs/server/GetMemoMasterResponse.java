/*
 * Server reply pairing a master flag with memo data, compared by value.
 */
package com.quatenix.office.gcs.server;

public class GetMemoMasterResponse extends ServerResponse
{
    private boolean master;
    private GetMemoResponse.MemoData memoData;

    public boolean isMaster()
    {
        return master;
    }

    public void setMaster(boolean master)
    {
        this.master = master;
    }

    public GetMemoResponse.MemoData getMemoData()
    {
        return memoData;
    }

    public void setMemoData(GetMemoResponse.MemoData memoData)
    {
        this.memoData = memoData;
    }

    /**
     * Only master and memoData count; the inherited success, errorCode and message are ignored, so
     * replies differing only in those compare equal, and a subclass instance never equals this
     * class.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GetMemoMasterResponse that = (GetMemoMasterResponse) o;

        if (master != that.master) return false;
        return memoData != null ? memoData.equals(that.memoData) : that.memoData == null;

    }

    @Override
    public int hashCode()
    {
        // Example: master true with null memoData gives 1, then 31 * 1 + 0 = 31.
        int result = (master ? 1 : 0);
        result = 31 * result + (memoData != null ? memoData.hashCode() : 0);
        return result;
    }
}
