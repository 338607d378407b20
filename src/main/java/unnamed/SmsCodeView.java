package unnamed;

/** View of the SMS code request: sent, or loadFail(). */
public interface SmsCodeView extends BaseView {
    /**
     * data is the account the code was sent to.
     */
    void setDataSuccess(String data, boolean isMoreData, boolean hasMoreData);
}
