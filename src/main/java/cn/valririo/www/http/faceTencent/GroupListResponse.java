package cn.valririo.www.http.faceTencent;

import java.util.List;

/**
 * One page of the face service's person groups.
 */
public class GroupListResponse {
    public List<GroupInfo> GroupInfos;
    public Integer GroupNum;

    public static class GroupInfo {
        public String GroupId;
    }
}
