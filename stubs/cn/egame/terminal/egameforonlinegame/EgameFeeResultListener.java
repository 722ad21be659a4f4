// Stand-in for China Telecom Egame's billing SDK listener (billing service, not rebuilt here).
package cn.egame.terminal.egameforonlinegame;

public interface EgameFeeResultListener {

    void egameFeeSucceed(String orderId, int money, String result);

    void egameFeeFailed(int code);

    void egameFeeCancel();
}
