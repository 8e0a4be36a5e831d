/*
 * Collects several server replies so callers can test them together and pick one out by its exact
 * class.
 */
package com.quatenix.office.gcs.server;

import java.util.ArrayList;
import java.util.List;

public class MultipleServerResponse
{
    private List<ServerResponse> responseList;


    /**
     * A null list becomes a new empty list; otherwise the given list itself is kept and later adds
     * write into it.
     */
    public MultipleServerResponse(List<ServerResponse> res)
    {
        if (res == null)
        {
            responseList = new ArrayList<>();
        }
        else
        {
            responseList = res;
        }
    }

    /**
     * False for an empty collection, otherwise true only when every reply has success set.
     */
    public boolean isAllSueccess()
    {
        if (!responseList.isEmpty())
        {
            for (ServerResponse res : responseList)
            {
                if (!res.success)
                {
                    return false;
                }
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    public int size()
    {
        return responseList.size();
    }

    public boolean isEmpty()
    {
        return responseList.isEmpty();
    }

    /**
     * A null reply becomes a failed placeholder with error code "-999", so it still counts in size
     * and makes isAllSueccess false.
     */
    public void add(ServerResponse res)
    {
        if (res == null)
        {
            res = new ServerResponse();
            res.success = false;
            res.errorCode = "-999";
        }

        responseList.add(res);
    }

    public <T> T get(Class<T> type)
    {
        for (ServerResponse res : responseList)
        {
            // Exact runtime class match, not subclasses; first match wins, null when none.
            if (res != null && res.getClass().equals(type))
            {
                return type.cast(res);
            }
        }

        return null;
    }


    public ServerResponse get(int index)
    {
        return responseList.get(index);
    }
}
