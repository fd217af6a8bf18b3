package kr.co.callalin.npaccount.games.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.games.result.model.NXPGameMetaInfo;

/** The answer of /sdk/v2/getMetaInfoListByNpsns.nx: each asked NPSN's meta info, by NPSN. */
public class NXPGameMetaInfoListResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public Map<String, List<NXPGameMetaInfo>> contents;
    }
}
