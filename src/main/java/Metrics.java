// 图块 数据封装
public class Metrics {
    // -1 空闲, 0 使用中
    /*package*/int phase;
    // 当前帧
    /*package*/int frame;
    // 特效类型
    /*package*/int type;
    // 图块实际所占矩形区域坐标
    /*package*/int bottom;
    /*package*/int startX;
    /*package*/int startY;
    // 图块在大图(帧所在一行) 所占区域
    /*package*/int endX;
    /*package*/int endY;
    /*package*/int speed;
    // 帧总数
    /*package*/int count;
    // 位置
    /*package*/int x;
    /*package*/int y;
}
