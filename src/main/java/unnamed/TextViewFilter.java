package unnamed;

import android.widget.TextView;

/**
 * 文本过滤器
 */
public interface TextViewFilter {
    /**
     * 是否接受该文本
     *
     * @param textView 当前被处理的View
     * @param text     文本
     * @return 当接受文本时返回true
     */
    boolean accept(TextView textView, String text);
}
