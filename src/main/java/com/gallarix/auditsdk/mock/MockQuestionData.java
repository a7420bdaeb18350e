/*
 * Supplies a fixed list of question items parsed from embedded JSON responses, plus a fallback
 * item for any index outside that list. The constructor converts each string into a
 * QuestionResponse and keeps only its data part. getQuestion then reads the kept items by
 * position.
 */
package com.gallarix.auditsdk.mock;

import com.gallarix.auditsdk.util.JsonUtil;
import com.gallarix.auditsdk.util.Logger;
import com.gallarix.auditsdk.data.model.QuestionItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MockQuestionData implements Serializable {
    /**
     * Each entry is a full response envelope with a code, a message and a data object. The data
     * object holds the question text, its options and identifiers for QuestionItem. There are
     * three entries, so valid indices are 0 to 2, in this order.
     */
    private final String[] mockJson = {
            "{\"code\":\"000000\",\"data\":{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"code\":\"5e8634de6bcb4a5b9216785ba4b569d5\",\"optional\":1,\"options\":[{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"bodyCode\":\"5e8634de6bcb4a5b9216785ba4b569d5\",\"content\":\"未发现明显异常\",\"name\":\"A\",\"orderNo\":\"20190310150425406397484\"},{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"bodyCode\":\"5e8634de6bcb4a5b9216785ba4b569d5\",\"content\":\"有异常\",\"name\":\"B\",\"orderNo\":\"20190310150425406397484\"}],\"orderNo\":\"20190310150425406397484\",\"paramCode\":\"b229d842a31a470083503249a6771f81\",\"qStart\":1552293243046,\"qaStatus\":\"0\",\"qaType\":1,\"question\":\"您有几个手机号码在使用呢？\",\"questionType\":1,\"sn\":3,\"timestamp\":\"1552293243046\"},\"message\":\"请求成功\"}",
            "{\"code\":\"000000\",\"data\":{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"code\":\"8c0636c4dcbf432682d3a1648d156fb6\",\"optional\":1,\"options\":[{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"bodyCode\":\"8c0636c4dcbf432682d3a1648d156fb6\",\"content\":\"未发现明显异常\",\"name\":\"A\",\"orderNo\":\"20190310150425406397484\"},{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"bodyCode\":\"8c0636c4dcbf432682d3a1648d156fb6\",\"content\":\"有异常\",\"name\":\"B\",\"orderNo\":\"20190310150425406397484\"}],\"orderNo\":\"20190310150425406397484\",\"paramCode\":\"9fc71d99607b4d47806f88440e5545ef\",\"qStart\":1552293246712,\"qaStatus\":\"0\",\"qaType\":1,\"question\":\"请问您营业执照上注册的单位名称是\",\"questionType\":1,\"sn\":4,\"timestamp\":\"1552293246712\"},\"message\":\"请求成功\"}",
            "{\"code\":\"000000\",\"data\":{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"code\":\"98ed1ee9e5fb405689734a4cfdaae586\",\"optional\":1,\"options\":[{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"bodyCode\":\"98ed1ee9e5fb405689734a4cfdaae586\",\"content\":\"未发现明显异常\",\"name\":\"A\",\"orderNo\":\"20190310150425406397484\"},{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"bodyCode\":\"98ed1ee9e5fb405689734a4cfdaae586\",\"content\":\"有异常\",\"name\":\"B\",\"orderNo\":\"20190310150425406397484\"}],\"orderNo\":\"20190310150425406397484\",\"paramCode\":\"0cb1e2a4ec044e5b9e66e83f17f1d943\",\"qStart\":1552293325803,\"qaStatus\":\"0\",\"qaType\":1,\"question\":\"请问您身份证号码后四位是多少\",\"questionType\":1,\"sn\":5,\"timestamp\":\"1552293325803\"},\"message\":\"请求成功\"}"
    };
    /**
     * Holds the parsed items in the same order as mockJson.
     */
    private List<QuestionItem> questions;

    public MockQuestionData() {
        this.questions = new ArrayList<>();
        // Parsing is eager, so every new instance parses all three strings once.
        for (String s : mockJson) {
            QuestionResponse data = JsonUtil.fromJson(s, QuestionResponse.class);
            // toString is called on the result before it is used, so a null from fromJson ends
            // construction with a NullPointerException.
            Logger.info("MockQuestionData", "data=" + data.toString());
            // Only the inner data object is kept, and the envelope's code and message are dropped.
            // A null data field is stored as null.
            questions.add(data.data);
        }
    }

    public QuestionItem getQuestion(int index) {
        QuestionItem item = null;
        // List.get throws IndexOutOfBoundsException for a negative or too large index. That
        // exception is caught and printed, so this method does not throw for a bad index.
        try {
            item = questions.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for an out-of-range index or a stored null. For example, getQuestion(3) on three
        // entries returns a new item with the fixed text and code "1", and every other field is
        // left at its default.
        if (item == null) {
            item = new QuestionItem();
            item.question = "测试问题";
            item.code = "1";
        }
        return item;
    }
}
