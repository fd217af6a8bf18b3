/*
 * An NXToyResult that lists store products in result.products, with a constructor for an empty
 * answer and one for an error tied to a request tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;

public class NXToyRequestProductsResult extends NXToyResult {
    public static class ResultSet {
        /**
         * Starts empty rather than null, so an answer with no products still iterates safely.
         */
        public List<NXToyBillingProduct> products = new ArrayList<>();
    }

    public ResultSet result = new ResultSet();

    public NXToyRequestProductsResult() {
    }

    public NXToyRequestProductsResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }
}
